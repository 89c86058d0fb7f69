/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: a vector of three
 * floats.
 */
package com.vuforia;

public class Vec3F {
    private float[] data = new float[3];

    public void setData(float[] data) {
        this.data = data.clone();
    }
}
