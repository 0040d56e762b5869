// Part of the stand-in server (stubs/server): the chair API's income, refund, alarm and usage-log
// endpoints (/chair/<name>.php), computed from the payments of the asked merchant's subtree in the
// asked range [starttime, endtime). Code "10000" is success; "msg" is always present.
package server;

import static server.Main.err;
import static server.Main.obj;
import static server.Main.ok;
import static server.State.money;

import java.time.LocalDate;
import java.util.*;
import server.State.Alarm;
import server.State.Chair;
import server.State.Merchant;
import server.State.Payment;

class Income {
    static final Set<String> NAMES = Set.of("totalIncome", "chart", "detailincome", "sub4Income", "ProfitHistory",
            "refund", "doRefundTransaction", "alarm", "controllerlog");

    static Main.Reply handle(State s, String n, Merchant m, Map<String, String> p) {
        if (!NAMES.contains(n)) return null;
        LocalDate today = LocalDate.now(), yes = today.minusDays(1), tomorrow = today.plusDays(1);
        LocalDate[] r = n.equals("ProfitHistory") ? State.range(p.get("startdate"), p.get("enddate"))
                : State.range(p.get("starttime"), p.get("endtime"));
        Merchant t = target(s, m, p.get(n.equals("chart") && "4".equals(p.get("chartType")) || n.equals("sub4Income")
                || n.equals("controllerlog") ? "fourid" : "shanghuid"));
        if (t == null) return err("10005", "商户不存在");
        Set<String> set = s.subtree(t.id);
        switch (n) {
            case "totalIncome":
                return ok("成功", obj("todayIcome", money(s.income(set, today, tomorrow)), "yesterdayIcome", money(s.income(set, yes, today)),
                        "totalIncome", money(s.income(set, r[0], r[1])), "shanghuid", t.id));
            case "chart": {
                String type = p.getOrDefault("chartType", "");
                List<Payment> pays = s.paymentsOf(set, r[0], r[1]);
                Map<String, Double> sums = new LinkedHashMap<>();
                if (type.equals("1")) {
                    for (Payment x : pays) {
                        Chair c = s.chairs.get(x.macid);
                        sums.merge(s.areas.getOrDefault(c.city, "") + s.areas.getOrDefault(c.district, ""), x.net(), Double::sum);
                    }
                } else if (type.matches("[234]")) {
                    LocalDate from = r[0], to = r[1] == null ? tomorrow : r[1];
                    if (from == null) from = pays.isEmpty() ? today : pays.get(pays.size() - 1).time.toLocalDate();
                    for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) sums.put(d.toString().substring(5), 0.0);
                    for (Payment x : pays) sums.merge(x.time.toLocalDate().toString().substring(5), x.net(), Double::sum);
                    if (type.equals("3")) {
                        int chairs = Math.max(1, s.chairsOf(set).size());
                        sums.replaceAll((k, v) -> v / chairs);
                    }
                } else {
                    return err("10014", "图表类型错误");
                }
                List<Object> l = new ArrayList<>();
                sums.forEach((x, y) -> l.add(obj("x", x, "y", money(y))));
                return ok("成功", obj("chartType", type, "chartData", l));
            }
            case "detailincome": {
                List<Object> l = new ArrayList<>();
                for (Merchant c : Main.page(s.children(t.id), p, 20)) {
                    Set<String> cs = s.subtree(c.id);
                    l.add(obj("shanghuid", c.id, "name", c.name, "totalIncome", money(s.income(cs, r[0], r[1])),
                            "todayIcome", money(s.income(cs, today, tomorrow)), "yesIncome", money(s.income(cs, yes, today))));
                }
                return ok(l.isEmpty() ? "没有更多数据" : "成功", l);
            }
            case "sub4Income": {
                List<Object> l = new ArrayList<>();
                for (Chair c : s.chairsOf(set))
                    l.add(obj("macaddr", c.mac, "macid", c.macid, "total", money(chair(s, set, c, r[0], r[1])),
                            "today", money(chair(s, set, c, today, tomorrow)), "yes", money(chair(s, set, c, yes, today))));
                return ok("成功", l);
            }
            case "ProfitHistory": {
                Map<LocalDate, List<Object>> days = new LinkedHashMap<>();
                for (Payment x : s.paymentsOf(set, r[0], r[1]))
                    days.computeIfAbsent(x.time.toLocalDate(), d -> new ArrayList<>()).add(obj("time", x.time.format(State.TIME),
                            "macaddr", s.chairs.get(x.macid).mac, "money", money(x.net()), "duration", x.duration, "desc", desc(x)));
                List<Object> l = new ArrayList<>();
                for (List<Object> h : Main.page(new ArrayList<>(days.values()), p, 5)) l.add(obj("history", h));
                return ok(l.isEmpty() ? "没有更多数据" : "成功", l);
            }
            case "refund": {
                List<Object> l = new ArrayList<>();
                for (Payment x : Main.page(s.paymentsOf(set, r[0], r[1]), p, 20))
                    l.add(obj("name", s.merchants.get(x.merchant).name, "time", x.time.format(State.TIME), "macid", x.macid,
                            "money", money(x.money), "transaction_id", x.txid, "isRefund", x.refunded ? "1" : "0",
                            "des", "模式" + x.level + " " + x.duration + "分钟" + (x.refunded ? " 已退款" + money(x.refundFee) + "元" : ""),
                            "paytype", x.paytype, "paydesc", State.PAY[Integer.parseInt(x.paytype)]));
                return ok(l.isEmpty() ? "没有更多数据" : "成功", l);
            }
            case "doRefundTransaction": {
                if (!m.adminPwd.equals(p.get("pwd"))) return err("10006", "管理密码错误");
                Payment x = null;
                for (Payment y : s.paymentsOf(set, null, null)) if (y.txid.equals(p.get("transaction_id"))) x = y;
                if (x == null) return err("10011", "交易不存在");
                if (x.refunded) return err("10012", "该交易已退款");
                double fee;
                try { fee = Double.parseDouble(p.get("refund_fee")); } catch (RuntimeException e) { fee = -1; }
                if (fee <= 0 || fee > x.money + 1e-9) return err("10013", "退款金额不正确");
                x.refunded = true;
                x.refundFee = fee;
                return ok("退款成功");
            }
            case "alarm": {
                List<Alarm> as = new ArrayList<>();
                for (Alarm a : s.alarms) if (Chairs.own(s, m, a.macid) != null) as.add(a);
                as.sort(Comparator.comparing((Alarm a) -> a.time).reversed());
                List<Object> l = new ArrayList<>();
                for (Alarm a : Main.page(as, p, 10)) {
                    Chair c = s.chairs.get(a.macid);
                    l.add(obj("time", a.time.format(State.TIME), "macaddr", c.mac, "type", a.type, "des", a.des,
                            "name", s.merchants.get(c.owner).name, "state", c.state));
                }
                return ok(l.isEmpty() ? "没有更多数据" : "成功", l);
            }
            case "controllerlog": {
                List<Object> l = new ArrayList<>();
                for (Payment x : Main.page(s.paymentsOf(set, r[0], r[1]), p, 20)) {
                    String whole = String.valueOf((int) x.money);
                    l.add(obj("macaddr", s.chairs.get(x.macid).mac, "money", money(x.money), "time", x.time.format(State.TIME),
                            "level", x.level, "des", desc(x), "duration", x.duration,
                            "coins", x.paytype.equals("4") ? whole : "0", "points", x.paytype.equals("3") ? whole : "0"));
                }
                return ok(l.isEmpty() ? "没有更多数据" : "成功", l);
            }
            default:
                return null;
        }
    }

    /** The asked merchant (by id) if it is in the token merchant's subtree; the token's own when none is asked. */
    static Merchant target(State s, Merchant m, String id) {
        if (id == null || id.isEmpty()) return m;
        return s.subtree(m.id).contains(id) ? s.merchants.get(id) : null;
    }

    static double chair(State s, Set<String> set, Chair c, LocalDate from, LocalDate to) {
        double sum = 0;
        for (Payment x : s.paymentsOf(set, from, to)) if (x.macid.equals(c.macid)) sum += x.net();
        return sum;
    }

    static String desc(Payment x) {
        return State.PAY[Integer.parseInt(x.paytype)] + " 模式" + x.level + (x.refunded ? " 已退款" + money(x.refundFee) + "元" : "");
    }
}
