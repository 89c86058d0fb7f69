/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: a dataset of image
 * targets, loaded from its configuration file (name.xml) and the data file beside it (name.dat).
 * The stand-in reads the target names from the configuration's name="..." attributes.
 */
package com.vuforia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSet {
    private final List<String> targets = new ArrayList<String>();
    private boolean loaded;

    public static final class STORAGE_TYPE {
        public static final int STORAGE_ABSOLUTE = 2;
    }

    /** Loads path (an .xml file; absolute storage only): fails without its .dat or without targets. */
    public boolean load(String path, int storageType) {
        File dat = new File(path.substring(0, path.length() - ".xml".length()) + ".dat");
        if (storageType != STORAGE_TYPE.STORAGE_ABSOLUTE || !path.endsWith(".xml") || !dat.isFile())
            return false;
        try {
            Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            while (m.find())
                targets.add(m.group(1));
        } catch (IOException e) {
            return false;
        }
        loaded = !targets.isEmpty();
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
