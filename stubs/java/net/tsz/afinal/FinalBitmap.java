// Stand-in for afinal's FinalBitmap (not served): display() loads an image over FinalHttp's
// connection path on its own thread and sets it on the ImageView on the main looper. No caching;
// a failed load leaves the view as it was.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FinalBitmap {
    private final FinalHttp http = new FinalHttp();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(final ImageView imageView, final String url) {
        new Thread(() -> {
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                http.read(http.open(url), buf, null);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(buf.toByteArray(), 0, buf.size());
                if (bitmap != null) {
                    mainHandler.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }, "FinalBitmap").start();
    }
}
