/*
 * Stores each body as a UTF-8 file in the app's cache directory, named by its integer key, and can
 * report the size of that directory or delete its contents through FileCacheUtils.
 */
package org.lorvidor.library.http.core.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.lorvidor.library.http.toolbox.FileCacheUtils;

public class FileCache {

    private File mFile;

    public FileCache(Context context) {
        mFile = context.getCacheDir();
    }

    public long getSize() {
        if (mFile == null) {
            return 0;
        }
        return FileCacheUtils.getFolderSize(mFile);
    }

    public void clearAll() {
        if (mFile != null) {
            FileCacheUtils.deleteFiles(mFile);
        }
    }

    public void save(int key, String json) {
        // Key -5 maps to a file named -5 directly under the cache directory; writing replaces any
        // earlier content.
        String pathname = mFile.getAbsolutePath() + "/" + key;
        try {
            FileUtils.writeStringToFile(new File(pathname), json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getJson(int key) {
        String pathname = mFile.getAbsolutePath() + "/" + key;
        try {
            return FileUtils.readFileToString(new File(pathname), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
