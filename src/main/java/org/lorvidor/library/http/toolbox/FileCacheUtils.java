package org.lorvidor.library.http.toolbox;

import java.io.File;

/**
 * 磁盘缓存文件工具类
 *
 */

public class FileCacheUtils {

    /**
     * 获取文件夹的大小，递归计算
     *
     * @param file
     * @return
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // Sums sizes recursively; anything but a readable directory gives no array from
        // listFiles and counts as 0.
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return 0;
        }
        for (File file1 : fileList) {
            if (file1.exists() && file1.isDirectory()) {
                size += getFolderSize(file1);
            } else {
                size += file1.length();
            }
        }
        return size;
    }

    /**
     * 清空缓存文件
     *
     * @param path 文件存储路径
     */
    public static void deleteFiles(File path) {
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        int count = files.length;
        for (int i = 0; i < count; ++i) {
            File file = files[i];
            if (file.exists() && file.isDirectory()) {
                deleteFiles(file);
            } else {
                // Only files are removed; the emptied subdirectories and the path itself stay in
                // place.
                file.delete();
            }
        }
    }

}
