/*
 * Shortcuts for toasts and modal progress dialogs from any Context; the resource-id overloads
 * resolve their strings and delegate to the String versions.
 */
package com.pritatra.massagechaircomm.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class UiUtils {

    public static void toast(Context context, boolean isLong, int resId) {
        toast(context, isLong, context.getString(resId));
    }

    public static void toast(Context context, boolean isLong, String msg) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog buildProgressDialog(Context context, String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        // The dialog is returned already showing, and the caller must dismiss it. A touch outside
        // does not cancel it, though Back still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog buildProgressDialog(Context context, int titleRes, int msgRes) {
        // A titleRes of 0 means no title; msgRes must be a real resource.
        return buildProgressDialog(context, titleRes == 0 ? null : context.getString(titleRes),
                context.getString(msgRes));
    }
}
