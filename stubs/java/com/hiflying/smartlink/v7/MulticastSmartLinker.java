// Stand-in for HiFlying's MulticastSmartLinker (not served), a device link: nothing is sent and no
// module answers on this machine, so TIMEOUT_MS after start() the listener set at that moment gets
// onTimeOut() on the main looper (a Handler.postDelayed). A new start() replaces a pending one.
// A module's answer is the device's part: a test plays it by calling the listener itself.
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;

public class MulticastSmartLinker implements ISmartLinker {
    public static final long TIMEOUT_MS = 60 * 1000;
    private static MulticastSmartLinker instance;
    private OnSmartLinkListener listener;
    private Handler handler;
    private final Runnable timeOut = () -> {
        if (listener != null) {
            listener.onTimeOut();
        }
    };

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(Context context, String password, String ssid) {
        if (handler != null) {
            handler.removeCallbacks(timeOut);
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(timeOut, TIMEOUT_MS);
    }
}
