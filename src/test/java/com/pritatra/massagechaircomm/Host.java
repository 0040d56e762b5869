package com.pritatra.massagechaircomm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatra.massagechaircomm.global.ActivityManager;
import com.pritatra.massagechaircomm.ui.homepage.LoginActivity;
import com.pritatra.massagechaircomm.ui.homepage.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The host's part for the tests and the start: storage, the main looper, screens and texts. */
public final class Host {
    private Host() {
    }

    /** The phones this app was made for had external storage mounted; Robolectric reports it removed. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.getInstance().getActivityStack().clear();
    }

    /** Runs the main looper (and its clock, in small steps) while worker threads answer, until cond holds. */
    public static void runUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits (up to 30 s) until no worker thread of the app is still running, so that none of a test's
     * calls runs on into the next test.
     */
    public static void awaitAppThreads() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && appThreadsRunning()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean appThreadsRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().isDaemon()) continue;
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("com.pritatra.") || f.getClassName().startsWith("net.tsz.")) return true;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity and starts the MainActivity it opens. */
    public static MainActivity login(String user, String pwd) {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.EditText_Mobile)).setText(user);
        ((TextView) login.findViewById(R.id.EditText_Login_Pwd)).setText(pwd);
        login.findViewById(R.id.Button_Login).performClick();
        return next(login);
    }

    /** The texts of the views shown on the screen, one a line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** A form POST to the stand-in server (through the proxy), for what the app shows nowhere. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Points the app's http proxy at a stand-in that holds every request until the returned latch is
     * counted down, then answers it with that HTTP status and a body that is not JSON. Point it back
     * with System.setProperty("http.proxyPort", ...) at the test's server.
     */
    public static CountDownLatch heldProxy(int status) throws IOException {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        CountDownLatch go = new CountDownLatch(1);
        daemon(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    daemon(() -> {
                        try (s) {
                            go.await();
                            s.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Length: 8\r\nConnection: close\r\n\r\nnot json").getBytes());
                            s.shutdownOutput();
                            s.getInputStream().readAllBytes();
                        } catch (Exception ignored) {
                        }
                    });
                }
            } catch (IOException ignored) {
            }
        });
        System.setProperty("http.proxyPort", String.valueOf(ss.getLocalPort()));
        return go;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
