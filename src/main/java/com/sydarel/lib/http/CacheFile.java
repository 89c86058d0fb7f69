/*
 * Stores and reads response strings as files named by an integer key inside one directory shared
 * by the whole process. init must run first. It picks the context's external cache directory when
 * there is one, and otherwise the internal cache directory. Until init runs, save does nothing and
 * getJson returns an empty string. Response and ListResponse call save with the hash code of their
 * key, so each distinct hash maps to one file, and each later save to that hash overwrites it.
 */
package com.sydarel.lib.http;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheFile {
    /**
     * Set only by init and read by every later call, so calling init again sends all later reads
     * and writes to the new directory.
     */
    private static File mCacheFile;

    /**
     * Returns null only when the context reports no external cache directory. A path that is
     * missing, or is not a directory, still comes back as a new File for that same path, and this
     * method does not create it.
     */
    private static File getDiskCacheDir(Context context) {
        File externalCacheDir = context.getExternalCacheDir();

        if (externalCacheDir != null && externalCacheDir.exists()
                && externalCacheDir.isDirectory()) {
            return externalCacheDir;
        }

        // 目录不存在，获取其绝对路径
        return externalCacheDir == null ? null : new File(externalCacheDir.getAbsolutePath());
    }

    public static String getJson(int key) {
        if (mCacheFile == null) {
            return "";
        }

        String path = mCacheFile.getAbsolutePath();

        // The file name is the key in decimal; for example, key -42 reads the file "-42". A
        // missing file makes readFile return null, not an empty string.
        return readFile(new File(path, key + ""));
    }

    public static void init(Context context) {
        File file = getDiskCacheDir(context);
        mCacheFile = file == null ? context.getCacheDir() : file;
    }

    /**
     * Reads up to 64 chars at a time and appends them until read returns -1. Any IO failure is
     * printed and yields null.
     */
    private static String readFile(File filePath) {

        try {
            StringBuilder builder = new StringBuilder();
            FileReader reader = new FileReader(filePath);

            char[] buffer = new char[64];

            int currentLength = 0;

            try {
                while (-1 != (currentLength = reader.read(buffer, 0, buffer.length))) {
                    builder.append(buffer, 0, currentLength);
                }
            } finally {
                reader.close();
            }
            return builder.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void save(int key, String json) {
        if (mCacheFile == null) {
            return;
        }

        String path = mCacheFile.getAbsolutePath();

        writeFile(new File(path, key + ""), json);
    }

    /**
     * FileWriter replaces any earlier content of the file, and a failure is printed rather than
     * thrown.
     */
    private static void writeFile(File file, String json) {

        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(json);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
