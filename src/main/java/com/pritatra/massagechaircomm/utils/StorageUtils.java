package com.pritatra.massagechaircomm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** External storage + relPath (made if missing) when mounted, else the app's cache dir. */
    public static File getOwnCacheDirectory(Context context, String relPath) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), relPath);
            if (dir.exists() || dir.mkdirs()) {
                return dir;
            }
        }
        return context.getCacheDir();
    }
}
