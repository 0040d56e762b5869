// Part of the stand-in server (stubs/server), a working replacement for the app's backend: the
// state, seeded from the data file (format at the top of seed.txt) and changed by the calls.
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final String[] PAY = {"", "微信支付", "支付宝支付", "积分支付", "投币"};

    public static class Merchant { public String id, flag, parent, name, user, password, adminPwd, push, withdraw, view; }
    public static class Chair { public String macid, mac, model, prov, city, district, owner, state, operatePwd; }
    public static class Mode { public String id, macid, level, money, duration; }
    public static class Payment {
        public String txid, macid, merchant, paytype, level, duration;
        public double money, refundFee;
        public boolean refunded;
        public LocalDateTime time;
        public double net() { return money - refundFee; }
    }
    public static class Alarm { public String macid, type, des; public LocalDateTime time; }
    public static class Notice { public String id, title, content; public LocalDateTime time; }
    public static class Banner { public String title, url, h5Url; public int rgb; }
    public static class Payout { public String merchant, card, state; public double money; public LocalDateTime time; }

    public final Map<String, String> areas = new HashMap<>(), models = new LinkedHashMap<>();
    public final Map<String, Merchant> merchants = new LinkedHashMap<>();
    public final Map<String, Chair> chairs = new LinkedHashMap<>();
    public final List<Mode> modes = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    public final List<Alarm> alarms = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Payout> payouts = new ArrayList<>();
    /** Sections named wallet*: their records as raw fields, for server.Wallet. */
    public final Map<String, List<String[]>> walletSeed = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public String[] version;
    private int nextId = 1000;

    public static State load(Path file) throws Exception {
        State s = new State();
        List<String[]> usage = new ArrayList<>();
        String sec = "";
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) { sec = line.substring(1, line.indexOf(']')); continue; }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) { f[i] = f[i].trim(); if (f[i].equals("-")) f[i] = null; }
            switch (sec) {
                case "areas" -> s.areas.put(f[0], f[1]);
                case "models" -> s.models.put(f[0], f[1]);
                case "merchants" -> {
                    Merchant m = new Merchant();
                    m.id = f[0]; m.flag = f[1]; m.parent = f[2]; m.name = f[3];
                    if (f.length > 4) { m.user = f[4]; m.password = f[5]; m.adminPwd = f[6]; m.push = f[7]; m.withdraw = f[8]; m.view = f[9]; }
                    s.merchants.put(m.id, m);
                }
                case "chairs" -> {
                    Chair c = new Chair();
                    c.macid = f[0]; c.mac = f[1]; c.model = f[2]; c.prov = f[3]; c.city = f[4]; c.district = f[5];
                    c.owner = f[6]; c.state = f[7]; c.operatePwd = f[8];
                    s.chairs.put(c.macid, c);
                }
                case "modes" -> s.addMode(s.chairByMac(f[0]).macid, f[1], f[2], f[3]);
                case "payments" -> {
                    Chair c = s.chairByMac(f[1]);
                    Payment p = s.pay(f[0], c, at(f[2], f[3]), Double.parseDouble(f[4]), f[5], f[6], f[7]);
                    if (f[8].equals("1")) { p.refunded = true; p.refundFee = p.money; }
                }
                case "usage" -> usage.add(f);
                case "alarms" -> {
                    Alarm a = new Alarm();
                    a.macid = s.chairByMac(f[0]).macid; a.time = at(f[1], f[2]); a.type = f[3]; a.des = f[4];
                    s.alarms.add(a);
                }
                case "notices" -> {
                    Notice n = new Notice();
                    n.id = String.valueOf(s.notices.size() + 1); n.time = at(f[0], f[1]); n.title = f[2]; n.content = f[3];
                    s.notices.add(n);
                }
                case "banners" -> {
                    Banner b = new Banner();
                    b.title = f[0]; b.url = f[1]; b.h5Url = f[2]; b.rgb = Integer.parseInt(f[3], 16);
                    s.banners.add(b);
                }
                case "version" -> s.version = f;
                case "payouts" -> {
                    Payout p = new Payout();
                    p.merchant = f[0]; p.time = at(f[1], f[2]); p.money = Double.parseDouble(f[3]); p.card = f[4]; p.state = f[5];
                    s.payouts.add(p);
                }
                default -> {
                    if (!sec.startsWith("wallet")) throw new IllegalArgumentException("unknown section [" + sec + "]");
                    s.walletSeed.computeIfAbsent(sec, k -> new ArrayList<>()).add(f);
                }
            }
        }
        for (String[] u : usage) s.generate(s.chairByMac(u[0]), Integer.parseInt(u[1]), Integer.parseInt(u[2]), Integer.parseInt(u[3]));
        s.payments.sort(Comparator.comparing((Payment p) -> p.time).reversed());
        return s;
    }

    static LocalDateTime at(String day, String time) {
        return LocalDate.now().plusDays(Integer.parseInt(day)).atTime(LocalTime.parse(time));
    }

    private void generate(Chair c, int from, int to, int perDay) {
        List<Mode> ms = modesOf(c.macid);
        for (int d = from; d <= to; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            Random r = new Random(c.mac.hashCode() * 31L + day.toEpochDay());
            int n = perDay - 1 + r.nextInt(3);
            for (int k = 0; k < n; k++) {
                LocalDateTime t = day.atTime(9, 0).plusMinutes((long) k * 780 / n + r.nextInt(780 / n)).plusSeconds(r.nextInt(60));
                Mode m = ms.get(r.nextInt(ms.size()));
                int x = r.nextInt(10);
                String type = x < 5 ? "1" : x < 8 ? "2" : x < 9 ? "4" : "3";
                pay(String.format("%s%s%02d", day.toString().replace("-", ""), c.macid, k), c, t,
                        Double.parseDouble(m.money), type, m.level, m.duration);
            }
        }
    }

    private Payment pay(String txid, Chair c, LocalDateTime t, double money, String type, String level, String duration) {
        Payment p = new Payment();
        p.txid = txid; p.macid = c.macid; p.merchant = c.owner; p.time = t; p.money = money;
        p.paytype = type; p.level = level; p.duration = duration;
        payments.add(p);
        return p;
    }

    public Mode addMode(String macid, String level, String money, String duration) {
        Mode m = new Mode();
        m.id = newId(); m.macid = macid; m.level = level; m.money = money; m.duration = duration;
        modes.add(m);
        return m;
    }

    public String newId() { return String.valueOf(nextId++); }

    public Merchant byToken(String token) { return token == null ? null : merchants.get(tokens.get(token)); }

    /** A login by its user name or by its merchant name (the app keeps the merchant name for a later login). */
    public Merchant byUser(String user) {
        for (Merchant m : merchants.values()) if (m.user != null && (m.user.equals(user) || m.name.equals(user))) return m;
        return null;
    }

    public Chair chairByMac(String mac) {
        for (Chair c : chairs.values()) if (c.mac.equalsIgnoreCase(mac)) return c;
        return null;
    }

    public List<Mode> modesOf(String macid) {
        List<Mode> l = new ArrayList<>();
        for (Mode m : modes) if (m.macid.equals(macid)) l.add(m);
        l.sort(Comparator.comparingInt(m -> Integer.parseInt(m.level)));
        return l;
    }

    public List<Merchant> children(String id) {
        List<Merchant> l = new ArrayList<>();
        for (Merchant m : merchants.values()) if (id.equals(m.parent)) l.add(m);
        return l;
    }

    /** The merchant and all below it, parents before children. */
    public List<Merchant> tree(String id) {
        List<Merchant> l = new ArrayList<>();
        l.add(merchants.get(id));
        for (Merchant c : children(id)) l.addAll(tree(c.id));
        return l;
    }

    public Set<String> subtree(String id) {
        Set<String> s = new LinkedHashSet<>();
        for (Merchant m : tree(id)) s.add(m.id);
        return s;
    }

    /** Chairs bound to a merchant of the set, ordered by owner. */
    public List<Chair> chairsOf(Set<String> ms) {
        List<Chair> l = new ArrayList<>();
        for (String id : ms) for (Chair c : chairs.values()) if (id.equals(c.owner)) l.add(c);
        return l;
    }

    /** Payments of the set's merchants in [from, to) (null = open), newest first. */
    public List<Payment> paymentsOf(Set<String> ms, LocalDate from, LocalDate to) {
        List<Payment> l = new ArrayList<>();
        for (Payment p : payments)
            if (p.merchant != null && ms.contains(p.merchant) && (from == null || !p.time.toLocalDate().isBefore(from))
                    && (to == null || p.time.toLocalDate().isBefore(to))) l.add(p);
        return l;
    }

    public double income(Set<String> ms, LocalDate from, LocalDate to) {
        double sum = 0;
        for (Payment p : paymentsOf(ms, from, to)) sum += p.net();
        return sum;
    }

    public String address(Chair c) {
        StringBuilder b = new StringBuilder();
        for (String code : new String[]{c.prov, c.city, c.district}) if (code != null) b.append(areas.getOrDefault(code, code));
        return b.toString();
    }

    /** [start, end) from "yyyy-MM-dd" params: empty start = open; empty end = the start day alone. */
    public static LocalDate[] range(String start, String end) {
        LocalDate from = start == null || start.isEmpty() ? null : LocalDate.parse(start.substring(0, 10));
        LocalDate to = end == null || end.isEmpty() ? (from == null ? null : from.plusDays(1)) : LocalDate.parse(end.substring(0, 10));
        return new LocalDate[]{from, to};
    }

    public static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
}
