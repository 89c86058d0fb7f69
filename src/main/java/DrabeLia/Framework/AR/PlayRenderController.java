/*
 * Decides, for each play request, whether to switch target, start or resume the shared video
 * player, and reports player state and the current subtitle. It keeps the last requested path and
 * a resume offset between calls. Paths and subtitles are resolved through a RenderHelper bound to
 * the activity, and events are forwarded to that helper.
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.Utils.ScreenSize;

import java.io.File;

public class PlayRenderController {
    private KJARActivity activity;
    private VideoPlayer videoPlayer;
    private RenderHelper renderHelper;
    private String currentPath;
    private String subtitle;
    private int resumePosition;

    public PlayRenderController(KJARActivity activeActivity, VideoPlayer videoPlayer) {
        renderHelper = new RenderHelper();
        currentPath = "";
        subtitle = "";
        resumePosition = 0;
        activity = activeActivity;
        this.videoPlayer = videoPlayer;
        renderHelper.activity = activeActivity;
    }

    /**
     * Multiplies the video aspect by the screen aspect: a 1920x1080 video on a 1080x1920 screen
     * gives 1.78 × 0.5625 = 1.0. This is float division, so a zero video height yields infinity or
     * NaN rather than an exception.
     */
    public float GetVideoHeightRatio() {
        ScreenSize size = RenderHelper.getScreenSize(activity);
        int videoHeight = videoPlayer.getVideoHeight();
        int videoWidth = videoPlayer.getVideoWidth();
        return (float) videoWidth / (float) videoHeight * ((float) size.width / (float) size.height);
    }

    /**
     * The same product with the screen aspect inverted; the example above gives 1.78 × 1.78 ≈
     * 3.16.
     */
    public float GetVideoHeightRatio2() {
        ScreenSize size = RenderHelper.getScreenSize(activity);
        int videoHeight = videoPlayer.getVideoHeight();
        int videoWidth = videoPlayer.getVideoWidth();
        float result = (float) videoWidth / (float) videoHeight * ((float) size.height / (float) size.width);
        
        return result;
    }

    public final void dispatchEvent(int event, Object data) {
        renderHelper.handleEvent(event, data);
    }

    /**
     * A new path is only recorded, which pauses and disables any previous video; playback starts
     * on the next call with the same path. On that call the file under dataDir must exist,
     * otherwise it returns silently.
     */
    public final void playVideo(String filepath) {
        String videoFile = renderHelper.getFileName(filepath);
        // The subtitle is refreshed on every call, even when no video file is found.
        subtitle = renderHelper.getSubtitle(filepath);
        if (videoFile.equals("")) {
            renderHelper.showMissing(filepath);
        } else {
            if (currentPath.equals(filepath)) {
                String filename = KJARActivity.dataDir + videoFile;
                if (!new File(filename).exists())
                    return;
                PlaybackState state = videoPlayer.getPlaybackState();
                // A player that is not ready, or holds another file, loads this one at
                // resumePosition. READY and REACHED_END restart from 0, PAUSED continues from the
                // player's current position, and any other state does nothing.
                if (state == PlaybackState.NOT_READY || !filename.equals(videoPlayer.getPath()))
                    videoPlayer.play(filename, DisplayMode.ON_TEXTURE_FULLSCREEN, false, resumePosition);
                else if (state == PlaybackState.READY) {
                    resumePosition = 0;
                    videoPlayer.playFrom(false, resumePosition);
                } else if (state == PlaybackState.PAUSED) {
                    resumePosition = videoPlayer.getPosition();
                    videoPlayer.playFrom(false, resumePosition);
                } else if (state == PlaybackState.REACHED_END) {
                    resumePosition = 0;
                    videoPlayer.playFrom(false, resumePosition);
                }
            } else {
                if (!currentPath.equals("")) {
                    videoPlayer.playbackEnabled = false;
                    videoPlayer.pause();
                }
                currentPath = filepath;
                resumePosition = 0;
            }
        }
    }

    public final boolean isPlaybackEnabled() {
        return videoPlayer.playbackEnabled;
    }

    public final boolean isPlaying() {
        return videoPlayer.getPlaybackState() == PlaybackState.PLAYING;
    }

    public final String getSubtitle() {
        return subtitle;
    }
}
