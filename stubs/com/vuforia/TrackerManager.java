/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: the trackers.
 * The stand-in engine has the object (image target) tracker only.
 */
package com.vuforia;

public class TrackerManager {
    private static final TrackerManager instance = new TrackerManager();
    private ObjectTracker objectTracker;

    public static TrackerManager getInstance() {
        return instance;
    }

    /** The tracker of the type, made once; null for other types or before Vuforia.init. */
    public Tracker initTracker(int type) {
        if (type != ObjectTracker.getClassType() || !Vuforia.isInitialized())
            return null;
        if (objectTracker == null)
            objectTracker = new ObjectTracker();
        return objectTracker;
    }

    public boolean deinitTracker(int type) {
        if (type != ObjectTracker.getClassType() || objectTracker == null)
            return false;
        objectTracker = null;
        return true;
    }
}
