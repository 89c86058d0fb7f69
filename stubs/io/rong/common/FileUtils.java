/*
 * Stand-in for RongCloud's file helper (io.rong.common.FileUtils), part of the RongCloud IM SDK,
 * which no registry here serves: copies a file.
 */
package io.rong.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Copies source to fileName in directory (made when missing), replacing a file of that name.
     * Returns the copy, or null when source is not a file or the copy fails.
     */
    public static File copyFile(File source, String directory, String fileName) {
        if (source == null || !source.isFile()) {
            return null;
        }
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, fileName);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "copyFile " + source + " -> " + target, e);
            target.delete();
            return null;
        }
        return target;
    }
}
