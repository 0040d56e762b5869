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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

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
     * Points the app's http and https proxies at a stand-in that holds every request until the returned
     * latch is counted down, then answers it with that HTTP status and a body that is not JSON (https
     * through CONNECT and TLS with the stand-in server's certificate). Point them back at the test's
     * server with proxyPort.
     */
    public static CountDownLatch heldProxy(int status) throws Exception {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/server/keystore.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        CountDownLatch go = new CountDownLatch(1);
        daemon(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    daemon(() -> {
                        try (Socket plain = s) {
                            Socket c = plain;
                            if (request(c).startsWith("CONNECT ")) {
                                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                                ssl.setUseClientMode(false);
                                request(c = ssl);
                            }
                            go.await();
                            c.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Length: 8\r\nConnection: close\r\n\r\nnot json").getBytes());
                            c.getOutputStream().flush();
                        } catch (Exception ignored) {
                        }
                    });
                }
            } catch (IOException ignored) {
            }
        });
        proxyPort(ss.getLocalPort());
        return go;
    }

    /** Points the app's http and https proxies at that port on this machine. */
    public static void proxyPort(int port) {
        for (String scheme : new String[]{"http", "https"}) System.setProperty(scheme + ".proxyPort", String.valueOf(port));
    }

    /** Reads a request's head and its body (Content-Length), and returns the head. */
    private static String request(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder head = new StringBuilder();
        for (int ch; !head.toString().endsWith("\r\n\r\n") && (ch = in.read()) >= 0; ) head.append((char) ch);
        Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        if (m.find()) in.readNBytes(Integer.parseInt(m.group(1)));
        return head.toString();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
