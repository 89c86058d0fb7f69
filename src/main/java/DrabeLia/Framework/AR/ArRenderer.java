/*
 * Renders the AR view on the GL thread through ARManager. When locked, RenderLock draws the held
 * video; otherwise Render draws the tracked scene using the video texture's transform.
 * onSurfaceCreated makes an external OES texture and its Surface, and hands the Surface to the
 * VideoPlayer, which decodes into it. onDrawFrame latches the newest frame before each render.
 * setVideoPlayer must be called before the GL surface is created.
 */
package DrabeLia.Framework.AR;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.vuforia.Vec3F;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the AR frames through the native library: the camera picture with the current video on
 * the tracked target, or, while locked, the video held on screen. The video comes in through a
 * texture the player draws into.
 */
public class ArRenderer implements GLSurfaceView.Renderer {
    public final Vec3F targetPosition = new Vec3F();
    public int currentTarget;
    private final KJARActivity activity;
    private final Object trackerHandle;
    /**
     * A 4x4 texture-coordinate transform from the SurfaceTexture, refreshed every frame before
     * Render gets it.
     */
    private final float[] texMatrix = new float[16];
    private SurfaceTexture videoTexture;
    private Surface videoSurface;
    private VideoPlayer videoPlayer;
    private boolean trackingEnabled;
    private boolean locked;

    public ArRenderer(KJARActivity activity, Object trackerHandle) {
        this.activity = activity;
        this.trackerHandle = trackerHandle;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void loadVideo(String file, int position, boolean playNow) {
        videoPlayer.play(file, DisplayMode.ON_TEXTURE_FULLSCREEN, playNow, position);
    }

    public void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ARManager.InitRendering();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // The previous texture and surface exist only when the GL surface was created again; they
        // are released after the player has the new surface, so the player is never left on a
        // released one.
        SurfaceTexture oldTexture = videoTexture;
        Surface oldSurface = videoSurface;
        videoTexture = new SurfaceTexture(textures[0]);
        videoSurface = new Surface(videoTexture);
        videoPlayer.setSurface(videoSurface);
        if (oldSurface != null)
            oldSurface.release();
        if (oldTexture != null)
            oldTexture.release();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until tracking is enabled and a tracker object exists, frames are skipped and the video
        // texture is not updated.
        if (!trackingEnabled || trackerHandle == null)
            return;
        // updateTexImage must run on this GL thread; the transform fetched next belongs to the
        // frame just latched.
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(texMatrix);
        if (locked)
            ARManager.RenderLock(videoPlayer.getPath(), activity, activity.playRenderController);
        else
            ARManager.Render(texMatrix, videoPlayer.getPath());
    }
}
