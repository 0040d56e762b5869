// Part of the stand-in server (stubs/server), a working replacement for the app's backend, which
// can't be had: one process on 127.0.0.1, reached by the app's JVM as its http and https proxy.
// Takes proxy-form, origin-form and CONNECT requests (TLS inside, target/server/keystore.p12),
// one request per connection, and dispatches on the path alone (the chair API over https only). Args: --port N --data <seed>.
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Main {
    static State state;
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = 0;
        String data = "stubs/server/seed.txt", keystore = "target/server/keystore.p12";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
            else if (args[i].equals("--keystore")) keystore = args[i + 1];
        }
        state = State.load(Path.of(data));
        Cloud.init(state);
        if (Files.exists(Path.of(keystore))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) { ks.load(in, "changeit".toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
        } else {
            System.err.println("no " + keystore + ": CONNECT (https) is refused; run build/server.sh");
        }
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("PORT " + ss.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    /** Prints an SMS code on the console (the wallet part's codes are read there). */
    public static synchronized void sms(String phone, String code) {
        System.out.println("SMS " + phone + " " + code);
        System.out.flush();
    }

    static void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            if (line.startsWith("CONNECT ")) {
                readHeaders(in);
                if (tls == null) { out.write("HTTP/1.1 502 No TLS\r\nContent-Length: 0\r\n\r\n".getBytes()); return; }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                out.flush();
                String[] hp = line.split(" ")[1].split(":");
                SSLSocket ssl = (SSLSocket) tls.createSocket(s, hp[0], Integer.parseInt(hp[1]), true);
                ssl.setUseClientMode(false);
                try (ssl) {
                    String l2 = readLine(ssl.getInputStream());
                    if (l2 != null && !l2.isEmpty()) handle(l2, ssl.getInputStream(), ssl.getOutputStream(), true);
                }
            } else {
                handle(line, in, out, false);
            }
        } catch (Exception e) {
            System.err.println("connection failed: " + e);
        }
    }

    static void handle(String line, InputStream in, OutputStream out, boolean secure) throws IOException {
        String[] rl = line.split(" ");
        Map<String, String> h = readHeaders(in);
        byte[] body;
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
            readLine(in);
            body = b.toByteArray();
        } else {
            body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
        }
        URI uri = URI.create(rl[1]);
        Map<String, String> p = new LinkedHashMap<>();
        form(uri.getRawQuery(), p);
        String ct = h.getOrDefault("content-type", "application/x-www-form-urlencoded");
        if (ct.contains("form-urlencoded")) form(new String(body, StandardCharsets.ISO_8859_1), p);
        String path = uri.getRawPath();
        Reply r;
        try {
            // The chair API carries passwords and tokens: it is served over https only.
            if (!secure && path.startsWith("/chair/")) r = new Reply(403, "text/plain; charset=utf-8", "https only".getBytes());
            else synchronized (state) { r = dispatch(path, p); }
            if (r == null) r = new Reply(404, "text/plain; charset=utf-8", "not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder sum = new StringBuilder();
        p.forEach((k, v) -> sum.append(' ').append(k).append('=').append(v.length() > 24 ? v.substring(0, 24) + "…" : v));
        System.err.println(rl[0] + " " + path + " ->" + r.status + sum);
        out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
                + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    static Reply dispatch(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/chair/") && path.endsWith(".php")) {
            String n = path.substring(7, path.length() - 4);
            State.Merchant m = null;
            if (Chairs.NAMES.contains(n) || Income.NAMES.contains(n)) {
                if (p.get("token") == null || p.get("token").isEmpty()) return err("10002", "未登录");
                m = state.byToken(p.get("token"));
                if (m == null) return err("10001", "登录超时，请重新登录");
            }
            Reply r = Chairs.handle(state, n, m, p);
            return r != null ? r : Income.handle(state, n, m, p);
        }
        if (path.startsWith("/ebank/api/")) {
            try {
                Class<?> w = Class.forName("server.Wallet");
                return (Reply) w.getMethod("handle", State.class, String.class, Map.class).invoke(null, state, path.substring(11), p);
            } catch (ClassNotFoundException e) {
                return null;
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        return Cloud.handle(state, path, p);
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
        }
        return h;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- replies and JSON (every value a JSON string) ----

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** Already rendered JSON. */
    public static final class Raw {
        final String s;
        Raw(String s) { this.s = s; }
        @Override public String toString() { return s; }
    }

    public static Reply json(Object v) {
        return new Reply(200, "application/json; charset=utf-8", val(v).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String type, String s) {
        return new Reply(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(String msg, Object data) { return json(obj("code", "10000", "msg", msg, "data", data)); }

    public static Reply ok(String msg) { return json(obj("code", "10000", "msg", msg)); }

    public static Reply err(String code, String msg) { return json(obj("code", code, "msg", msg)); }

    public static Raw obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(q(kv[i].toString())).append(':').append(val(kv[i + 1]));
        return new Raw(b.append('}').toString());
    }

    static String val(Object v) {
        if (v instanceof Raw) return v.toString();
        if (v instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object o : c) j.add(val(o));
            return j.toString();
        }
        return q(String.valueOf(v));
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static int num(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** One page of a list by "page" (from 0) and "pagesize" (default size). */
    static <T> List<T> page(List<T> l, Map<String, String> p, int size) {
        int n = num(p, "pagesize", size), from = Math.min(l.size(), num(p, "page", 0) * n);
        return l.subList(from, Math.min(l.size(), from + n));
    }
}
