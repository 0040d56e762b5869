// Part of the stand-in server (stubs/server): the cloud side - version check and the update APK,
// banners and their images, notices and their pages, and the withdraw-history page.
package server;

import static server.Main.obj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import server.State.Banner;
import server.State.Notice;
import server.State.Payout;

class Cloud {
    static final Map<String, byte[]> images = new HashMap<>();
    static byte[] apk;

    /** Makes each banner's PNG (one solid colour) and the update APK: a small zip, not signed like the app. */
    static void init(State s) throws Exception {
        for (Banner b : s.banners) {
            BufferedImage img = new BufferedImage(720, 320, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(b.rgb));
            g.fillRect(0, 0, 720, 320);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(URI.create(b.url).getPath(), out.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write("stand-in update package, unsigned".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        apk = out.toByteArray();
    }

    static Main.Reply handle(State s, String path, Map<String, String> p) {
        if (images.containsKey(path)) return new Main.Reply(200, "image/png", images.get(path));
        if (s.version != null && path.equals(URI.create(s.version[3]).getPath()))
            return new Main.Reply(200, "application/vnd.android.package-archive", apk);
        List<Notice> news = new ArrayList<>(s.notices);
        news.sort(Comparator.comparing((Notice n) -> n.time).reversed());
        switch (path) {
            case "/stats/pmsapplicationinfo/newVersion.action":
                return Main.json(obj("appname", s.version[0], "position", s.version[3], "status", s.version[2], "version", s.version[1]));
            case "/stats/getImagesUrlNew/geturlsNew.action": {
                List<Object> l = new ArrayList<>();
                for (Banner b : s.banners) l.add(obj("title", b.title, "url", b.url, "h5Url", b.h5Url));
                return Main.json(l);
            }
            case "/CommonWebProject/news_asy_hasNewNotice.action": {
                String since = p.getOrDefault("news.create_time", "");
                int n = 0;
                for (Notice x : news) if (x.time.format(State.TIME).compareTo(since) > 0) n++;
                return Main.text("text/plain", String.valueOf(n));
            }
            case "/CommonWebProject/news_asy_newsList.action": {
                List<Object> l = new ArrayList<>();
                for (Notice x : Main.page(news, Map.of("page", p.getOrDefault("news.pageIndex", "0"),
                        "pagesize", p.getOrDefault("news.pageCount", "10")), 10))
                    l.add(obj("title", x.title, "content_link", "http://news-api.example/CommonWebProject/news_detail.html?id=" + x.id,
                            "create_time", x.time.format(State.TIME)));
                return Main.json(obj("newsCount", String.valueOf(news.size()), "list", l));
            }
            case "/CommonWebProject/news_detail.html":
                for (Notice x : news)
                    if (x.id.equals(p.get("id")))
                        return page(x.title, "<p>" + esc(x.time.format(State.TIME)) + "</p><p>" + esc(x.content) + "</p>");
                return null;
            case "/AppHistory/history.html": {
                State.Merchant m = s.merchants.get(p.getOrDefault("shanghuid", ""));
                if (m == null) return page("提现记录", "<p>未找到该商户</p>");
                StringBuilder b = new StringBuilder("<h3>" + esc(m.name) + "</h3><table><tr><th>时间</th><th>金额</th><th>银行卡</th><th>状态</th></tr>");
                List<Payout> l = new ArrayList<>();
                for (Payout x : s.payouts) if (x.merchant.equals(m.id)) l.add(x);
                l.sort(Comparator.comparing((Payout x) -> x.time).reversed());
                for (Payout x : l)
                    b.append("<tr><td>").append(x.time.format(State.TIME)).append("</td><td>").append(State.money(x.money))
                            .append("</td><td>").append(esc(x.card)).append("</td><td>").append(esc(x.state)).append("</td></tr>");
                b.append("</table>").append(l.isEmpty() ? "<p>暂无提现记录</p>" : "");
                return page("提现记录", b.toString());
            }
            default:
                return null;
        }
    }

    static Main.Reply page(String title, String body) {
        return Main.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
