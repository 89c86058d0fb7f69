/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: a tracker.
 */
package com.vuforia;

public class Tracker {

    public boolean start() {
        return true;
    }

    public void stop() {
    }
}
