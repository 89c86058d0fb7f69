package DrabeLia.Framework.AR;

/**
 * Where the AR video player shows a video: on the target's texture, able to go full screen.
 */
public enum DisplayMode {
    ON_TEXTURE_FULLSCREEN
}
