// Part of the stand-in server (stubs/server): the chair API's account and chair endpoints
// (/chair/<name>.php). Code "10000" is success; "msg" is always present; every value is a string.
package server;

import static server.Main.err;
import static server.Main.obj;
import static server.Main.ok;

import java.util.*;
import server.State.Chair;
import server.State.Merchant;
import server.State.Mode;

class Chairs {
    /** Endpoints that need a token. */
    static final Set<String> NAMES = Set.of("adminpwd", "chairlist", "deleteChair", "checkchair", "xinghao", "addchair",
            "newaddchair", "chairmodel", "password", "push", "adduser", "sub");

    static Main.Reply handle(State s, String n, Merchant m, Map<String, String> p) {
        switch (n) {
            case "login": {
                Merchant u = s.byUser(p.get("username"));
                if (u == null || !u.password.equals(p.get("password"))) return err("10003", "用户名或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                s.tokens.put(token, u.id);
                return ok("登录成功", obj("shanghuname", u.name, "shanghuid", u.id, "token", token, "pushswitch", u.push,
                        "flag", u.flag, "withdraw", u.withdraw, "view", u.view));
            }
            case "adminpwd":
                return m.adminPwd.equals(p.get("password")) ? ok("验证成功") : err("10006", "管理密码错误");
            case "chairlist": {
                List<Object> l = new ArrayList<>();
                for (Chair c : Main.page(s.chairsOf(s.subtree(m.id)), p, 10))
                    l.add(obj("macaddr", c.mac, "address", s.address(c), "name", s.merchants.get(c.owner).name, "macid", c.macid));
                return ok(l.isEmpty() ? "没有更多设备" : "成功", l);
            }
            case "deleteChair": {
                Chair c = own(s, m, p.get("macid"));
                if (c == null) return err("11008", "设备不存在");
                c.owner = null;
                return ok("删除成功");
            }
            case "checkchair": {
                String mac = p.getOrDefault("macaddr", "");
                if (!mac.matches("[0-9A-Fa-f]{12}")) return err("11004", "MAC地址格式错误");
                Chair c = s.chairByMac(mac);
                if (c != null && c.owner != null) return err("11005", "该设备已被绑定");
                if (c != null && c.operatePwd != null) return err("11006", "该设备需要运营密码");
                return ok("该设备可以添加");
            }
            case "xinghao": {
                List<Object> l = new ArrayList<>();
                s.models.forEach((id, name) -> l.add(obj("id", id, "string", name)));
                return ok("成功", l);
            }
            case "addchair":
            case "newaddchair": {
                String mac = p.getOrDefault("macaddr", "");
                if (!mac.matches("[0-9A-Fa-f]{12}")) return err("11004", "MAC地址格式错误");
                if (!s.models.containsKey(p.get("xinghaoid"))) return err("11009", "设备型号不存在");
                Chair c = s.chairByMac(mac);
                if (c != null && c.owner != null) return err("11005", "该设备已被绑定");
                if (c != null && c.operatePwd != null) {
                    if (n.equals("addchair")) return err("11006", "该设备需要运营密码");
                    if (!c.operatePwd.equals(p.get("operatepwd"))) return err("11007", "运营密码错误");
                }
                if (c == null) {
                    c = new Chair();
                    c.macid = s.newId(); c.mac = mac.toUpperCase(Locale.ROOT); c.state = "0";
                    s.chairs.put(c.macid, c);
                }
                c.model = p.get("xinghaoid"); c.prov = p.get("shengid"); c.city = p.get("shiid");
                c.district = "0".equals(p.get("areaid")) ? null : p.get("areaid");
                String owner = p.get("shanghuid");
                c.owner = owner != null && s.subtree(m.id).contains(owner) ? owner : m.id;
                return ok("添加成功", obj("macid", c.macid));
            }
            case "chairmodel": {
                Chair c = own(s, m, p.get("macid"));
                if (c == null) return err("11008", "设备不存在");
                if (p.containsKey("money")) {
                    try {
                        Double.parseDouble(p.get("money"));
                        Integer.parseInt(p.get("duration"));
                        Integer.parseInt(p.get("level"));
                    } catch (RuntimeException e) {
                        return err("11010", "金额、时长或模式格式错误");
                    }
                    String id = p.getOrDefault("id", "");
                    Mode md = id.isEmpty() ? s.addMode(c.macid, "", "", "") : mode(s, c, id);
                    if (md == null) return err("11011", "模式不存在");
                    md.level = p.get("level"); md.money = p.get("money"); md.duration = p.get("duration");
                    return ok("保存成功");
                }
                if (p.containsKey("id")) {
                    Mode md = mode(s, c, p.get("id"));
                    if (md == null) return err("11011", "模式不存在");
                    s.modes.remove(md);
                    return ok("删除成功");
                }
                List<Object> l = new ArrayList<>();
                for (Mode md : s.modesOf(c.macid)) l.add(obj("duration", md.duration, "id", md.id, "level", md.level, "money", md.money));
                return ok("成功", l);
            }
            case "password": {
                boolean admin = "1".equals(p.get("isadminpwd"));
                if (!(admin ? m.adminPwd : m.password).equals(p.get("password"))) return err("10007", "原密码错误");
                if (admin) m.adminPwd = p.get("newpassword"); else m.password = p.get("newpassword");
                return ok("修改成功");
            }
            case "push":
                m.push = p.get("push");
                return ok("设置成功");
            case "adduser": {
                String user = p.getOrDefault("username", "");
                if (user.isEmpty()) return err("10008", "用户名不能为空");
                if (s.byUser(user) != null) return err("10009", "用户名已存在");
                if (p.get("flag") == null) return err("10010", "请选择商户级别");
                Merchant u = new Merchant();
                u.id = s.newId(); u.flag = p.get("flag"); u.parent = m.id; u.name = user; u.user = user;
                u.password = p.get("password"); u.adminPwd = p.get("pwd"); u.push = "1"; u.withdraw = m.withdraw; u.view = m.view;
                s.merchants.put(u.id, u);
                return ok("添加成功");
            }
            case "sub": {
                List<Object> l = new ArrayList<>();
                for (Merchant x : s.tree(m.id))
                    l.add(obj("flag", x.flag, "fid", x == m ? "-1" : x.parent, "shanghuid", x.id, "name", x.name));
                return ok("成功", l);
            }
            default:
                return null;
        }
    }

    /** A chair bound within the merchant's subtree, by macid. */
    static Chair own(State s, Merchant m, String macid) {
        Chair c = macid == null ? null : s.chairs.get(macid);
        return c != null && c.owner != null && s.subtree(m.id).contains(c.owner) ? c : null;
    }

    static Mode mode(State s, Chair c, String id) {
        for (Mode md : s.modes) if (md.id.equals(id) && md.macid.equals(c.macid)) return md;
        return null;
    }
}
