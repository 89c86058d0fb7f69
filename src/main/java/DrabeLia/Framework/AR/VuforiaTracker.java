/*
 * Loads the Vuforia engine, the object tracker and the folder's datasets on a worker thread. It
 * then passes null, or the first failure, to onTrackerReady on the UI thread. start opens the
 * camera and starts tracking. pause and resume follow the activity, and flip reopens the camera.
 * The renderer gets the tracker through getHandle.
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.AR.init.ArInitError;

import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.io.File;

/**
 * Tracker over the Vuforia engine: tracks the image targets of every dataset (name.xml with its
 * name.dat) in the data folder.
 */
public class VuforiaTracker implements Tracker {
    private final KJARActivity activity;
    private final String dir;
    private ObjectTracker objectTracker;
    private int cameraDirection = CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK;
    private boolean running;
    private boolean cameraReady;
    private boolean loaded;
    private boolean paused;

    public VuforiaTracker(KJARActivity activity, String dir) {
        this.activity = activity;
        this.dir = dir;
    }

    @Override
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Vuforia.setInitParameters(activity, Vuforia.GL_20);
                int progress;
                // Each Vuforia.init call returns its progress, from 0 to 100, or a negative value
                // on failure, so the loop ends at 100 or on an error.
                do {
                    progress = Vuforia.init();
                } while (progress >= 0 && progress < 100);
                final ArInitError error;
                // The checks run in order, and the first failure sets the message and skips the
                // later steps; objectTracker is assigned inside the condition.
                if (progress < 0)
                    error = new ArInitError("AR引擎初始化失败！");
                else if ((objectTracker = (ObjectTracker) TrackerManager.getInstance().initTracker(ObjectTracker.getClassType())) == null)
                    error = new ArInitError("AR跟踪器初始化失败！");
                else if (!loadData())
                    error = new ArInitError("AR数据加载失败！");
                else
                    error = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onTrackerReady(error);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean loadData() {
        // Every .xml file is loaded by its absolute path. loaded turns true once any dataset loads
        // and activates, and later failures do not reset it. A missing or empty folder leaves it
        // false.
        String[] files = new File(dir).list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].endsWith(".xml"))
                continue;
            DataSet dataSet = objectTracker.createDataSet();
            if (dataSet.load(dir + "/" + files[i], DataSet.STORAGE_TYPE.STORAGE_ABSOLUTE) && objectTracker.activateDataSet(dataSet))
                loaded = true;
        }
        return loaded;
    }

    @Override
    public void resume() {
        Vuforia.onResume();
        if (paused) {
            paused = false;
            start();
        }
    }

    @Override
    public void start() {
        startCamera();
        running = objectTracker.start();
        activity.hideLoadingOverlay();
    }

    @Override
    public void pause() {
        // Records whether tracking was running, so resume calls start again only then.
        paused = running;
        // objectTracker is null when init failed before the tracker was created.
        if (objectTracker != null)
            objectTracker.stop();
        running = false;
        stopCamera();
        Vuforia.onPause();
    }

    @Override
    public void destroy() {
        pause();
        TrackerManager.getInstance().deinitTracker(ObjectTracker.getClassType());
        Vuforia.deinit();
    }

    /** The camera's video mode follows the screen's orientation, so the camera is started again. */
    @Override
    public void onConfigChanged() {
        if (cameraReady) {
            stopCamera();
            startCamera();
        }
    }

    @Override
    public void flip() {
        // Only a camera that is already open is restarted in the new direction; otherwise the next
        // start uses it.
        cameraDirection = cameraDirection == CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK
                ? CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT : CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK;
        onConfigChanged();
    }

    private void startCamera() {
        // start is called only after init succeeds, and focus is set only on a started camera.
        cameraReady = CameraDevice.getInstance().init(cameraDirection) && CameraDevice.getInstance().start();
        if (cameraReady)
            KJARActivity.setCameraFocus();
    }

    private void stopCamera() {
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
        cameraReady = false;
    }

    @Override
    public Object getHandle() {
        return objectTracker;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isCameraReady() {
        return cameraReady;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
