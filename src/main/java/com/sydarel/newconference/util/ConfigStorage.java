package com.sydarel.newconference.util;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The last good server replies, kept as text files of the app's files directory so the screens can
 * show them when the server can't be reached.
 */
public final class ConfigStorage {

    private ConfigStorage() {
    }

    /** The stored text, or null when there is none. */
    public static String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void save(Context context, String name, String content) {
        try {
            FileUtils.writeStringToFile(new File(context.getFilesDir(), name), content, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
