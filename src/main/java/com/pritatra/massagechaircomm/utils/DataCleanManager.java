/*
 * Empties the app's internal cache and, when storage is mounted, its external cache, deleting
 * files and subfolders while keeping the cache directory itself.
 */
package com.pritatra.massagechaircomm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null dir, or a path listFiles cannot read, ends the call here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory; failed
                // deletes are ignored.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
