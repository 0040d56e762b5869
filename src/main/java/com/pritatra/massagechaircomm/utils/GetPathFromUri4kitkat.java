/*
 * Resolves a Uri to a filesystem path. A file Uri returns its path part directly. A content Uri is
 * looked up in the provider's MediaStore DATA column. Any other scheme gives null.
 */
package com.pritatra.massagechaircomm.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetPathFromUri4kitkat {

    /** File path of a file: or content: Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // The index is -1 when the provider lacks the column, and moveToFirst is false
                    // for an empty result; only the first row is read.
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index);
                    }
                } finally {
                    // Runs even after the return inside the try, so the cursor is closed on every
                    // path.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
