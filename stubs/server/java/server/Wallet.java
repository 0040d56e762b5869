// Part of the stand-in server (stubs/server): the wallet API (/ebank/api/<method>), computed from
// the state. Reply {"result", "msg"[, "data"]}, all values strings: "8200" success, "9000" unknown
// session (certificate expired), "8400" refused (msg says why). Every request carries token (it
// picks the merchant) and shanghuid (not needed). Methods, their own fields -> data:
//   verifyClientPost -> {publicKey[, phone]}: 8600 not opened (no phone), 8500 no pay password,
//       8700 no card, 8300 SMS check due for this session ({phone} too), 8200 ready
//   getPhoneValid: SMS to the bound phone | getPhoneValidCode smsCode -> {publicKey}, session checked
//   queryBalancPost, queryCommonBalancPost -> {money}
//   queryUserBankInfoPost -> [{bankCode, bankName, bankType, type, cardNo, name, cardIdNumber}]
//   validPayPsw payPsw
//   withdrawPost cardNo, bankCode, bankName, bankType, type, name, cardIdNumber, payPsw, money
//   removeBankCard cardNo, payPsw
//   getUserInfo -> [{name, cardIdNumber}] of the personal cards; 8400 when there is none
//   queryBankInfoPost cardNo -> {bankCode, bankName, bankType, type} by the longest BIN prefix
//   queryDuiGongBankInfoPost bankName -> {bankNames: [{bankCode, bankName}]}: "" the listed banks and
//       "其他银行", else the banks whose name contains it
//   getBankPhoneSmsCodePost cardNo, bankCode, bankName, bankType, type, name, cardIdNumber, phone,
//       validTime, ccv -> {tracNo}; SMS to that phone (the card data is the BIN table's)
//   addBankInfoPost tracNo, smsCode: binds that card
//   addDuiGongBankPost cardNo, bankCode, bankName, bankType, type, companyName: binds a corporate account
//   sendSmsCodePost phone: SMS for opening | verifySmSAndPhonePost phone, smsCode -> {publicKey}
//   setWithdrawPswPost payPsw: the first pay password
//   getSMSFromChange smsType: "e3" pay password reset, "mf" phone change; SMS to the bound phone
//   ChangePayPsw smsCode, payPsw
//   getNewPhoneValid oldSmsCode, phone: the bound phone's "mf" code, then SMS to the new phone
//   ChangePhone smsCode, phone, payPsw
//   queryTradeRecordPost -> [{OrderId, CardName, CardNo, BankName, Money, Progress, TradeTime}], newest first
// SMS codes: 6 random digits, printed by Main.sms, accepted once, for the phone they were sent to.
// Withdrawals go to the trades and to the state's payouts (history page); seeded payouts whose card
// text is one of the wallet's cards are its first trades. Seed sections (seed.txt):
//   [wallet]       merchant id | balance | phone | pay password   (phone "-": not opened yet)
//   [wallet-cards] merchant id | card number | bank code | bank name | bank type | type | holder | ID number
//   [wallet-bins]  card number prefix | bank code | bank name | bank type | type
//   [wallet-banks] interbank number | bank name | listed (1: in the first list, 0: found by name)
// bank type DC debit, CC credit, PC corporate; type 1 debit, 2 credit, 3 corporate.
package server;

import static server.Main.obj;

import java.security.KeyPairGenerator;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import server.State.Merchant;
import server.State.Payout;

public class Wallet {
    record Card(String no, String bankCode, String bankName, String bankType, String type, String name, String idNo) {}
    record Trade(String orderId, Card card, Payout p) {}
    record Bind(Card card, String phone) {}
    static class Account { double money; String phone, payPsw; final List<Card> cards = new ArrayList<>(); final List<Trade> trades = new ArrayList<>(); }

    static final Set<String> NAMES = Set.of("verifyClientPost", "getPhoneValid", "getPhoneValidCode", "queryBalancPost",
            "queryCommonBalancPost", "queryUserBankInfoPost", "validPayPsw", "withdrawPost", "removeBankCard", "getUserInfo",
            "queryBankInfoPost", "queryDuiGongBankInfoPost", "getBankPhoneSmsCodePost", "addBankInfoPost", "addDuiGongBankPost",
            "sendSmsCodePost", "verifySmSAndPhonePost", "setWithdrawPswPost", "getSMSFromChange", "ChangePayPsw",
            "getNewPhoneValid", "ChangePhone", "queryTradeRecordPost");
    static final DateTimeFormatter ORDER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final Random rnd = new Random();
    static State seeded;
    static final Map<String, Account> wallets = new HashMap<>();
    /** "merchant|purpose|phone" -> SMS code. */
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Bind> binds = new HashMap<>();
    /** Sessions whose SMS check passed. */
    static final Set<String> checked = new HashSet<>();
    static String publicKey;
    static int seq;

    static void init(State s) throws Exception {
        seeded = s;
        wallets.clear(); codes.clear(); binds.clear(); checked.clear();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        publicKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
        for (String[] f : seed(s, "wallet")) {
            Account a = wallet(f[0]);
            a.money = Double.parseDouble(f[1]); a.phone = f[2]; a.payPsw = f[3];
        }
        for (String[] f : seed(s, "wallet-cards")) wallet(f[0]).cards.add(new Card(f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
        for (Payout p : s.payouts)
            for (Card c : wallet(p.merchant).cards) if (p.card.equals(label(c))) trade(wallet(p.merchant), c, p);
    }

    public static Main.Reply handle(State s, String method, Map<String, String> p) throws Exception {
        if (!NAMES.contains(method)) return null;
        if (s != seeded) init(s);
        String token = p.get("token");
        Merchant m = s.byToken(token);
        if (m == null) return res("9000", "证书已过期，请重新认证", null);
        Account a = wallet(m.id);
        String id = m.id + "|", phone = p.get("phone"), psw = p.get("payPsw");
        Card card = find(a, p.get("cardNo"));
        switch (method) {
            case "verifyClientPost": {
                if (a.phone == null) return res("8600", "尚未开通钱包，请验证管理密码后设置", obj("publicKey", publicKey));
                if (a.payPsw == null) return res("8500", "请设置提现密码", obj("publicKey", publicKey));
                if (a.cards.isEmpty()) return res("8700", "请绑定提现银行卡", obj("publicKey", publicKey));
                if (!checked.contains(token)) return res("8300", "本次操作需要短信验证", obj("publicKey", publicKey, "phone", a.phone));
                return res("8200", "验证通过", obj("publicKey", publicKey));
            }
            case "getPhoneValid":
                if (a.phone == null) return no("尚未绑定手机");
                send(id + "valid", a.phone);
                return ok(null);
            case "getPhoneValidCode":
                if (!take(id + "valid", a.phone, p.get("smsCode"))) return no("验证码错误");
                checked.add(token);
                return ok(obj("publicKey", publicKey));
            case "queryBalancPost":
            case "queryCommonBalancPost":
                return ok(obj("money", State.money(a.money)));
            case "queryUserBankInfoPost": {
                List<Object> l = new ArrayList<>();
                for (Card c : a.cards)
                    l.add(obj("bankCode", c.bankCode, "bankName", c.bankName, "bankType", c.bankType, "type", c.type,
                            "cardNo", c.no, "name", c.name, "cardIdNumber", c.idNo));
                return ok(l);
            }
            case "validPayPsw":
                return pswOk(a, psw) ? ok(null) : no("提现密码错误");
            case "withdrawPost": {
                if (!pswOk(a, psw)) return no("提现密码错误");
                if (card == null) return no("该银行卡未绑定");
                double v;
                try { v = Double.parseDouble(p.getOrDefault("money", "")); } catch (NumberFormatException e) { return no("提现金额格式错误"); }
                if (v < 1) return no("提现金额不能低于1元");
                if (v > a.money + 1e-9) return no("余额不足");
                a.money = Math.round((a.money - v) * 100) / 100.0;
                Payout x = new Payout();
                x.merchant = m.id; x.time = LocalDateTime.now().withNano(0); x.money = v; x.card = label(card); x.state = "处理中";
                s.payouts.add(x);
                trade(a, card, x);
                return ok(null);
            }
            case "removeBankCard":
                if (!pswOk(a, psw)) return no("提现密码错误");
                if (card == null) return no("该银行卡未绑定");
                a.cards.remove(card);
                return ok(null);
            case "getUserInfo": {
                List<Object> l = new ArrayList<>();
                for (Card c : a.cards) if (!c.bankType.endsWith("PC")) l.add(obj("name", c.name, "cardIdNumber", c.idNo));
                return l.isEmpty() ? no("尚未绑定个人银行卡，请先添加银行卡") : ok(l);
            }
            case "queryBankInfoPost": {
                String[] b = bin(s, p.get("cardNo"));
                return b == null ? no("未查询到该银行卡的信息") : ok(obj("bankCode", b[1], "bankName", b[2], "bankType", b[3], "type", b[4]));
            }
            case "queryDuiGongBankInfoPost": {
                String name = p.getOrDefault("bankName", "");
                List<Object> l = new ArrayList<>();
                for (String[] f : seed(s, "wallet-banks"))
                    if (name.isEmpty() ? "1".equals(f[2]) : f[1].contains(name)) l.add(obj("bankCode", f[0], "bankName", f[1]));
                if (name.isEmpty()) l.add(obj("bankCode", "", "bankName", "其他银行"));
                return ok(obj("bankNames", l));
            }
            case "getBankPhoneSmsCodePost": {
                String[] b = bin(s, p.get("cardNo"));
                if (b == null) return no("未查询到该银行卡的信息");
                if (b[3].equals("CC")) return no("暂不支持信用卡提现，请更换储蓄卡");
                if (card != null) return no("该银行卡已绑定");
                if (empty(p.get("name")) || empty(p.get("cardIdNumber"))) return no("请填写持卡人姓名和身份证号");
                if (empty(phone)) return no("请填写银行预留手机号");
                String tracNo = "TR" + LocalDateTime.now().format(ORDER) + (++seq);
                binds.put(tracNo, new Bind(new Card(p.get("cardNo"), b[1], b[2], b[3], b[4], p.get("name"), p.get("cardIdNumber")), phone));
                send(id + tracNo, phone);
                return ok(obj("tracNo", tracNo));
            }
            case "addBankInfoPost": {
                String tracNo = p.getOrDefault("tracNo", "");
                Bind b = binds.get(tracNo);
                if (b == null || !take(id + tracNo, b.phone, p.get("smsCode"))) return no("验证码错误");
                binds.remove(tracNo);
                if (find(a, b.card.no) != null) return no("该银行卡已绑定");
                a.cards.add(b.card);
                return ok(null);
            }
            case "addDuiGongBankPost": {
                String cardNo = p.get("cardNo"), company = p.get("companyName");
                if (empty(cardNo) || empty(company)) return no("请填写银行账号和公司名称");
                if (card != null) return no("该银行卡已绑定");
                for (String[] f : seed(s, "wallet-banks")) {
                    if (!f[0].equals(p.get("bankCode"))) continue;
                    String idNo = "";
                    for (Card c : a.cards) if (!c.bankType.endsWith("PC")) idNo = c.idNo;
                    a.cards.add(new Card(cardNo, f[0], f[1], "PC", "3", company, idNo));
                    return ok(null);
                }
                return no("银行行号错误");
            }
            case "sendSmsCodePost":
                if (a.phone != null) return no("该钱包已绑定手机");
                if (phone == null || !phone.matches("1\\d{10}")) return no("手机号码格式错误");
                send(id + "open", phone);
                return ok(null);
            case "verifySmSAndPhonePost":
                if (a.phone != null) return no("该钱包已绑定手机");
                if (!take(id + "open", phone, p.get("smsCode"))) return no("验证码错误");
                a.phone = phone;
                checked.add(token);
                return ok(obj("publicKey", publicKey));
            case "setWithdrawPswPost":
                if (a.phone == null) return no("请先绑定手机");
                if (a.payPsw != null) return no("提现密码已设置");
                if (empty(psw)) return no("提现密码不能为空");
                a.payPsw = psw;
                return ok(null);
            case "getSMSFromChange": {
                String type = p.getOrDefault("smsType", "");
                if (!type.equals("e3") && !type.equals("mf")) return no("短信类型错误");
                if (a.phone == null) return no("尚未绑定手机");
                send(id + type, a.phone);
                return ok(null);
            }
            case "ChangePayPsw":
                if (empty(psw)) return no("提现密码不能为空");
                if (!take(id + "e3", a.phone, p.get("smsCode"))) return no("验证码错误");
                a.payPsw = psw;
                return ok(null);
            case "getNewPhoneValid":
                if (phone == null || !phone.matches("1\\d{10}")) return no("手机号码格式错误");
                if (phone.equals(a.phone)) return no("新手机号与当前绑定手机相同");
                if (!take(id + "mf", a.phone, p.get("oldSmsCode"))) return no("原手机验证码错误");
                send(id + "new", phone);
                return ok(null);
            case "ChangePhone":
                if (!pswOk(a, psw)) return no("提现密码错误");
                if (!take(id + "new", phone, p.get("smsCode"))) return no("验证码错误");
                a.phone = phone;
                return ok(null);
            default: {
                List<Trade> ts = new ArrayList<>(a.trades);
                ts.sort(Comparator.comparing((Trade t) -> t.p.time).reversed());
                List<Object> l = new ArrayList<>();
                for (Trade t : ts)
                    l.add(obj("OrderId", t.orderId, "CardName", t.card.name, "CardNo", t.card.no, "BankName", t.card.bankName,
                            "Money", State.money(t.p.money), "Progress", t.p.state, "TradeTime", t.p.time.format(State.TIME)));
                return ok(l);
            }
        }
    }

    static Account wallet(String merchant) { return wallets.computeIfAbsent(merchant, k -> new Account()); }

    static List<String[]> seed(State s, String section) { return s.walletSeed.getOrDefault(section, List.of()); }

    static Card find(Account a, String no) {
        for (Card c : a.cards) if (c.no.equals(no)) return c;
        return null;
    }

    /** The BIN table's row with the longest prefix of the card number, or null. */
    static String[] bin(State s, String no) {
        String[] best = null;
        for (String[] f : seed(s, "wallet-bins"))
            if (no != null && no.startsWith(f[0]) && (best == null || f[0].length() > best[0].length())) best = f;
        return best;
    }

    static String label(Card c) { return c.bankName + "(尾号" + c.no.substring(c.no.length() - 4) + ")"; }

    static void trade(Account a, Card c, Payout p) {
        a.trades.add(new Trade(p.time.format(ORDER) + String.format("%04d", ++seq), c, p));
    }

    static boolean pswOk(Account a, String psw) { return a.payPsw != null && a.payPsw.equals(psw); }

    static boolean empty(String v) { return v == null || v.isEmpty(); }

    static void send(String key, String phone) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(key + "|" + phone, code);
        Main.sms(phone, code);
    }

    /** True once for the code last sent under that key to that phone. */
    static boolean take(String key, String phone, String code) {
        return phone != null && code != null && codes.remove(key + "|" + phone, code);
    }

    static Main.Reply ok(Object data) { return res("8200", "成功", data); }

    static Main.Reply no(String msg) { return res("8400", msg, null); }

    static Main.Reply res(String code, String msg, Object data) {
        return Main.json(data == null ? obj("result", code, "msg", msg) : obj("result", code, "msg", msg, "data", data));
    }
}
