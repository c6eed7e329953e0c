/*
 * Adds up the bytes of every file under a file or directory and formats the total as megabytes
 * with one decimal.
 */
package com.daltavik.android.officeasy.util;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小
 */
public class DataCleanManager {

    /**
     * 目录（含子目录）中所有文件的大小，格式为"x.xMB"
     */
    public static String getCacheSize(File file) throws Exception {
        // The total is divided twice by 1024. For example, 1572864 bytes gives "1.5MB". Locale.US
        // keeps the decimal mark a point.
        return String.format(Locale.US, "%.1fMB", getFolderSize(file) / 1024.0 / 1024.0);
    }

    /**
     * A missing path or null counts as 0. A directory that can't be listed (listFiles returns
     * null) also adds 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }
}
