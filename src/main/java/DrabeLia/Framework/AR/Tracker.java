package DrabeLia.Framework.AR;

/**
 * An AR tracking engine bound to one data folder: init loads the engine and its datasets in the
 * background and then calls KJARActivity.onTrackerReady; start runs the camera and the tracking.
 */
public interface Tracker {
    void init();

    void resume();

    void start();

    void pause();

    void destroy();

    void onConfigChanged();

    /** Switches between the back and the front camera. */
    void flip();

    /** The engine's tracker object, for the renderer. */
    Object getHandle();

    boolean loadData();

    boolean isRunning();

    boolean isCameraReady();

    boolean isLoaded();
}
