/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: the camera. The
 * stand-in device has a back and a front camera; one opens, starts, and takes every focus mode.
 */
package com.vuforia;

public class CameraDevice {
    private static final CameraDevice instance = new CameraDevice();
    private int direction = -1;
    private boolean started;

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;
        public static final int CAMERA_DIRECTION_BACK = 1;
        public static final int CAMERA_DIRECTION_FRONT = 2;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    public static CameraDevice getInstance() {
        return instance;
    }

    /** Opens the camera facing the given direction; fails while one is open or before Vuforia.init. */
    public boolean init(int direction) {
        if (this.direction != -1 || !Vuforia.isInitialized())
            return false;
        this.direction = direction == CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT ? CAMERA_DIRECTION.CAMERA_DIRECTION_BACK : direction;
        return true;
    }

    public boolean start() {
        started = direction != -1;
        return started;
    }

    public boolean stop() {
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }

    public boolean deinit() {
        started = false;
        direction = -1;
        return true;
    }

    public boolean setFocusMode(int focusMode) {
        return direction != -1;
    }
}
