/*
 * Base activity that hosts the camera AR view. onCreate prepares the data directory, the session
 * and a loading overlay. Later, startAR builds a tracker for the session's current subject, a
 * video player and the play controller. When the tracker reports ready through onTrackerReady, a
 * GL view and renderer are created and tracking starts; otherwise the error text goes to
 * showMessage. Lifecycle callbacks pause and resume the tracker, GL view and player, while
 * subclasses supply resource ids through GetARResource and animation frames through
 * GetAnimResource.
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.AR.init.ArInitError;
import DrabeLia.Framework.Utils.AppSession;
import DrabeLia.Framework.Utils.SubjectVO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vuforia.CameraDevice;
import com.vuforia.Vuforia;

import java.io.File;

public abstract class KJARActivity extends Activity {

    /**
     * Maps a KJConstants RES_ key to an Android resource id; callers treat -1 as missing and skip
     * the views that need it.
     */
    protected abstract int GetARResource(int resourceId);

    protected abstract int[] GetAnimResource();

    /**
     * Player position saved in onPause while a video is playing, used as the start offset when
     * onResume or startAR reloads pendingVideo.
     */
    private int playbackPosition;
    protected Tracker tracker;
    protected ArRenderer renderer;
    private ArGLView glView;
    private RelativeLayout overlayLayout;
    private LoadingHandler loadingHandler;
    private VideoPlayer videoPlayer;
    /**
     * Path reloaded into the renderer by onResume and startAR; the empty string means nothing is
     * reloaded.
     */
    private String pendingVideo;
    public PlayRenderController playRenderController;
    /**
     * Shared root for cached subject data, set from external storage by the static block and also
     * used by PlayRenderController to build video file paths.
     */
    public static String dataDir;
    AlertDialog dialog;

    public KJARActivity() {
        playbackPosition = 0;
        videoPlayer = null;
        pendingVideo = "";
    }

    public static void onArStart() {

    }

    /**
     * Needs a subject_vo in the session, put there when subject info arrives; without one it
     * returns and nothing is created. The tracker folder is the session root plus the subject id,
     * so root .../kjg2ar/ and id 12 give .../kjg2ar/12.
     */
    protected final void startAR() {
        SubjectVO vo = (SubjectVO) AppSession.getInstance().get("subject_vo");
        if (vo == null) {
            return;
        }
        String dir = AppSession.getInstance().rootPath + vo.subjectId;
        tracker = new VuforiaTracker(this, dir);
        tracker.init();
        videoPlayer = new VideoPlayer();
        videoPlayer.init();
        videoPlayer.attach(this);
        
        playRenderController = new PlayRenderController(this, videoPlayer);
        // startAR runs after asynchronous subject and download results, so it repeats the resume
        // steps of onResume, which may already have run while the tracker was still null.
        if (tracker != null)
            tracker.resume();
        if (glView != null) {
            glView.setVisibility(View.VISIBLE);
            glView.onResume();
        }
        if (renderer != null && !pendingVideo.equals("")) {
            renderer.loadVideo(pendingVideo, playbackPosition, false);
        }
    }

    public void dispatchEvent(int event, Object data) {
        if (playRenderController != null) {
            playRenderController.dispatchEvent(event, data);
        }
    }

    public void onTrackerReady(ArInitError error) {
        if (error == null) {

            // 是否支持透明
            boolean transparent = Vuforia.requiresAlpha();
            glView = new ArGLView(this);
            Log.i("KJARGLView", "Using OpenGL ES 2.0");
            Log.i("KJARGLView", "Using " + (transparent ? "translucent" : "opaque")
                    + " GLView, depth buffer size: 16" + ", stencil size: 0");
            if (transparent) {
                glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            }
            glView.setEGLContextFactory(new ContextFactory());
            // Translucent surfaces get an RGBA 8888 config and opaque ones RGB 565; both use a
            // 16-bit depth buffer and no stencil, matching the log line above.
            glView.setEGLConfigChooser(transparent ? new ConfigChooser(8, 8, 8, 8, 16, 0) : new ConfigChooser(5, 6, 5, 0, 16, 0));
            // The renderer takes the tracker handle and the player created in startAR, so this
            // callback relies on startAR having run first.
            renderer = new ArRenderer(this, tracker.getHandle());
            renderer.setVideoPlayer(videoPlayer);
            glView.setRenderer(renderer);
            // Tracking begins from a zeroed target position and with no current target, marked by
            // -1.
            renderer.targetPosition.setData(new float[]{0.0F, 0.0F, 0.0F});
            renderer.currentTarget = -1;
            renderer.setTrackingEnabled(true);
            addContentView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The tracker is started only after the renderer is attached and the view has been
            // added.
            tracker.start();
        } else {
            Log.e("KJARActivity", error.getErrorMessage());
            // 显示错误
            showMessage(error.getErrorMessage());
        }
    }

    /**
     * Can be called from any thread, because the message task is posted to the UI thread.
     */
    protected final void showMessage(String message) {
        ShowMessageTask showMessageTask = new ShowMessageTask(this, message);
        //在ui线程中执行
        runOnUiThread(showMessageTask);
    }

    public void setScanEnabled(boolean flag) {

    }

    /**
     * These four methods delegate to the tracker, so they are usable only after startAR has
     * created it.
     */
    public final boolean loadTrackersData() {
        Log.d("KJARActivity", "doLoadTrackersData");
        return tracker.loadData();
    }

    public final boolean isTrackerRunning() {
        return tracker.isRunning();
    }

    public final boolean isCameraReady() {
        return tracker.isCameraReady();
    }

    public final boolean isTrackerLoaded() {
        return tracker.isLoaded();
    }

    public final void resumeGLView() {
        if (glView != null) {
            glView.setVisibility(View.VISIBLE);
            glView.onResume();
        }
    }

    /**
     * Sends message 0 to the loading handler, where onCreate sends 1 to show progress, and makes
     * the overlay transparent so the camera view shows through.
     */
    public final void hideLoadingOverlay() {
        overlayLayout.bringToFront();
        loadingHandler.sendEmptyMessage(0);
        overlayLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d("KJARActivity", "onConfigurationChanged");
        super.onConfigurationChanged(config);
        if (tracker != null) {
            tracker.onConfigChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("KJARActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // dataDir must exist before the session database is initialised in it; if the folder
        // cannot be created, onCreate returns before the session and overlay are set up.
        File f = new File(dataDir);
        if (!f.exists())
            if (!f.mkdirs()) {
                Log.e("KJARActivity", "文件缓存路径创建失败！");
                return;
            }
        AppSession session = AppSession.getInstance();
        session.rootPath = dataDir;
        session.database.init(session.rootPath);
        
        loadingHandler = new LoadingHandler(this);
        int layoutId = GetARResource(KJConstants.RES_camera_overlay);
        int indicatorId = GetARResource(KJConstants.RES_loading_indicator);
        // The overlay is added only if both resources resolve; it starts black, with the indicator
        // running until hideLoadingOverlay.
        if (layoutId != -1 && indicatorId != -1) {
            overlayLayout = (RelativeLayout) View.inflate(this, layoutId, null);
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.setBackgroundColor(Color.BLACK);
            loadingHandler.indicatorView = overlayLayout.findViewById(indicatorId);
            // 显示加载等待进度
            loadingHandler.sendEmptyMessage(1);
            addContentView(overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else
            NativeLoader.logWarning("ARLib", "ar resource camera_overlay, loading_indicator error!");
    }

    @Override
    public void onDestroy() {
        Log.d("KJARActivity", "onDestroy");
        super.onDestroy();
        // The player is released and dropped before the tracker is destroyed.
        if (videoPlayer != null)
            videoPlayer.release();
        videoPlayer = null;
        if (tracker != null)
            tracker.destroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        Log.d("KJARActivity", "onPause");
        super.onPause();
        if (glView != null) {
            glView.setVisibility(View.INVISIBLE);
            glView.onPause();
        }
        // The position is saved only while a video is playing, so a paused video keeps the offset
        // saved earlier.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            playbackPosition = videoPlayer.getPosition();
            PlaybackState playingState = PlaybackState.PLAYING;
        }
        if (videoPlayer != null)
            videoPlayer.pause();
        if (tracker != null) {
            tracker.pause();
        }
    }

    @Override
    protected void onResume() {
        Log.d("KJARActivity", "onResume");
        super.onResume();
        if (tracker != null)
            tracker.resume();
        resumeGLView();
        if (renderer != null && !pendingVideo.equals("")) {
            renderer.loadVideo(pendingVideo, playbackPosition, false);
        }
    }

    /**
     * Tries continuous autofocus first, then triggered autofocus, and falls back to normal mode
     * when both calls return false.
     */
    public static void setCameraFocus() {
        if (CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO))
            return;
        if (CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO))
            return;
        CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
    }
    
    static {
    	// Computed once when the class loads; onCreate creates the directory if it is missing.
    	dataDir = Environment.getExternalStorageDirectory().getPath() + "/kjg2ar/";
    }
}
