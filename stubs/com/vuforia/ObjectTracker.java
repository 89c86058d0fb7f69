/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: the image target
 * tracker and its active datasets. It starts only with at least one active dataset.
 */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

public class ObjectTracker extends Tracker {
    private final List<DataSet> active = new ArrayList<DataSet>();

    public static int getClassType() {
        return 1;
    }

    public DataSet createDataSet() {
        return new DataSet();
    }

    /** Activates a loaded dataset. */
    public boolean activateDataSet(DataSet dataSet) {
        if (!dataSet.isLoaded() || active.contains(dataSet))
            return false;
        return active.add(dataSet);
    }

    @Override
    public boolean start() {
        return !active.isEmpty() && super.start();
    }
}
