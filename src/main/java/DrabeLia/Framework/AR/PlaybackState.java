package DrabeLia.Framework.AR;

/**
 * State of the AR video player.
 */
public enum PlaybackState {
    PLAYING, NOT_READY, READY, PAUSED, REACHED_END
}
