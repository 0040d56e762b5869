// Stand-in for afinal's FinalHttp (not served): a small working HTTP client over HttpURLConnection,
// so the JVM's http(s).proxyHost/Port settings apply. post() sends a UTF-8 form
// (application/x-www-form-urlencoded) and returns the body read as UTF-8; download() GETs a URL
// into a file with onLoading(count, current) progress. onStart() is posted to the main looper and
// the request then runs on its own thread; onSuccess/onFailure arrive on the main looper. A status
// of 300 or more fails with errorNo = the status; an I/O error fails with errorNo 0.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 30 * 1000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void post(final String url, AjaxParams params, AjaxCallBack<String> callBack) {
        final byte[] body = params.getParamString().getBytes(StandardCharsets.UTF_8);
        execute(callBack, () -> {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            read(conn, buf, null);
            return buf.toString(StandardCharsets.UTF_8);
        });
    }

    public void download(final String url, final String target, AjaxCallBack<File> callBack) {
        execute(callBack, () -> {
            HttpURLConnection conn = open(url);
            File file = new File(target);
            try (OutputStream out = new FileOutputStream(file)) {
                read(conn, out, callBack);
            }
            return file;
        });
    }

    interface Request<T> {
        T run() throws IOException;
    }

    static class StatusException extends IOException {
        final int status;

        StatusException(int status, String msg) {
            super("HTTP " + status + " " + msg);
            this.status = status;
        }
    }

    HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    // Fails on a status of 300 or more, else copies the body to out, reporting progress if asked.
    void read(HttpURLConnection conn, OutputStream out, AjaxCallBack<?> progress) throws IOException {
        int status = conn.getResponseCode();
        if (status >= 300) {
            throw new StatusException(status, conn.getResponseMessage());
        }
        final long count = conn.getContentLengthLong();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                if (progress != null) {
                    final long now = current;
                    mainHandler.post(() -> progress.onLoading(count, now));
                }
            }
        }
    }

    <T> void execute(final AjaxCallBack<T> callBack, final Request<T> request) {
        mainHandler.post(() -> {
            callBack.onStart();
            new Thread(() -> {
                try {
                    T result = request.run();
                    mainHandler.post(() -> callBack.onSuccess(result));
                } catch (StatusException e) {
                    mainHandler.post(() -> callBack.onFailure(e, e.status, e.getMessage()));
                } catch (IOException | RuntimeException e) {
                    mainHandler.post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
                }
            }, "FinalHttp").start();
        });
    }
}
