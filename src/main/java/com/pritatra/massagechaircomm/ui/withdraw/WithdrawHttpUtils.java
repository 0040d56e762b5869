/*
 * Every public method is a thin wrapper that passes its endpoint name and its parameters, as
 * alternating name/value strings, to post. post builds the form body, sends it through
 * HttpURLConnection and reads the whole reply into a String. No state is kept between calls. The
 * token and shanghuid are fetched from AccountKeeper on each request, and the JSON reply is left
 * for the caller to parse.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.content.Context;

import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.api.ApiConstants;
import com.pritatra.massagechaircomm.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls of the wallet API, run by the callers on worker threads. Each is a UTF-8 form POST
 * to ApiConstants.WITHDRAW_BASE_URL + "/" + method with the session's token and shanghuid, and
 * returns the reply body, or null on an HTTP status of 300 or more or an I/O error. showLog logs
 * the method and its reply.
 */
public class WithdrawHttpUtils {
    private static final String TAG = "WithdrawHttpUtils";

    /**
     * kv lists name/value pairs in order, for example "cardNo", num, "payPsw", psw. The whole body
     * is built before any connection opens.
     */
    private static String post(Context ctx, String method, boolean showLog, String... kv) {
        HttpURLConnection conn = null;
        try {
            // token and shanghuid always lead the form; enc sends a null from AccountKeeper as an
            // empty value.
            StringBuilder form = new StringBuilder();
            form.append("token=").append(enc(AccountKeeper.getToken(ctx)));
            form.append("&shanghuid=").append(enc(AccountKeeper.getShanghuId(ctx)));
            // Steps two at a time. The i + 1 bound drops a trailing name that has no value, and a
            // pair with a null value is left out. Only values are URL-encoded; names go in as
            // given. For example, {"smsCode", "12 3", "payPsw", null} adds "&smsCode=12+3" and
            // nothing more.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    form.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
                }
            }
            // Encoded up front so the exact byte count is known for fixed-length streaming.
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(ApiConstants.WITHDRAW_BASE_URL + "/" + method).openConnection();
            // 15 s each for connecting and for waiting on data; a timeout throws into the catch
            // and yields null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Must be set before getOutputStream. The bytes written must match body.length
            // exactly, and the request is streamed rather than buffered.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode waits for the server's status; on this path the error body is
            // neither read nor logged.
            if (conn.getResponseCode() >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at end of stream and, with a non-empty buffer, never returns 0, so
            // the loop reads until the end.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            String reply = buf.toString("UTF-8");
            if (showLog) {
                Logger.d(TAG, method + " -> " + reply);
            }
            return reply;
        } catch (Exception e) {
            // Any exception, including a malformed URL or an encoding error, ends as null; the
            // cause is logged only when showLog is true.
            if (showLog) {
                Logger.e(TAG, method + " failed: " + e);
            }
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * URLEncoder.encode rejects null, so null is sent as an empty value; spaces become '+'.
     */
    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * Each wrapper's endpoint string equals its own method name; this one sends only token and
     * shanghuid.
     */
    public static String verifyClientPost(Context ctx, boolean showLog) {
        return post(ctx, "verifyClientPost", showLog);
    }

    public static String getPhoneValid(Context ctx, boolean showLog) {
        return post(ctx, "getPhoneValid", showLog);
    }

    /**
     * A null smsCode omits the field, so only token and shanghuid are sent.
     */
    public static String getPhoneValidCode(Context ctx, String smsCode, boolean showLog) {
        return post(ctx, "getPhoneValidCode", showLog, "smsCode", smsCode);
    }

    public static String queryBalancPost(Context ctx, boolean showLog) {
        return post(ctx, "queryBalancPost", showLog);
    }

    public static String queryCommonBalancPost(Context ctx, boolean showLog) {
        return post(ctx, "queryCommonBalancPost", showLog);
    }

    public static String queryUserBankInfoPost(Context ctx, boolean showLog) {
        return post(ctx, "queryUserBankInfoPost", showLog);
    }

    public static String validPayPsw(Context ctx, String payPsw, boolean showLog) {
        return post(ctx, "validPayPsw", showLog, "payPsw", payPsw);
    }

    /**
     * card is dereferenced before post's try block, so a null card throws to the caller instead of
     * returning null. Null card fields are left out of the form.
     */
    public static String withdrawPost(Context ctx, PeopleBankInfo card, String payPsw, String money, boolean showLog) {
        BankCardInfo c = card.getCardInfo();
        return post(ctx, "withdrawPost", showLog, "cardNo", c.getCardNum(), "bankCode", c.getBankCode(),
                "bankName", c.getBankName(), "bankType", c.getBankType(), "type", c.getType(),
                "name", card.getName(), "cardIdNumber", card.getCardIdNumber(), "payPsw", payPsw, "money", money);
    }

    public static String removeBankCard(Context ctx, String cardNo, String payPsw, boolean showLog) {
        return post(ctx, "removeBankCard", showLog, "cardNo", cardNo, "payPsw", payPsw);
    }

    public static String getUserInfo(Context ctx, boolean showLog) {
        return post(ctx, "getUserInfo", showLog);
    }

    public static String queryBankInfoPost(Context ctx, String cardNo, boolean showLog) {
        return post(ctx, "queryBankInfoPost", showLog, "cardNo", cardNo);
    }

    public static String queryDuiGongBankInfoPost(Context ctx, String bankName, boolean showLog) {
        return post(ctx, "queryDuiGongBankInfoPost", showLog, "bankName", bankName);
    }

    /**
     * Sends the same card fields as withdrawPost, plus phone, validTime and ccv, but without
     * payPsw or money.
     */
    public static String getBankPhoneSmsCodePost(Context ctx, PeopleBankInfo info, boolean showLog) {
        BankCardInfo c = info.getCardInfo();
        return post(ctx, "getBankPhoneSmsCodePost", showLog, "cardNo", c.getCardNum(), "bankCode", c.getBankCode(),
                "bankName", c.getBankName(), "bankType", c.getBankType(), "type", c.getType(),
                "name", info.getName(), "cardIdNumber", info.getCardIdNumber(), "phone", info.getPhone(),
                "validTime", info.getValidTime(), "ccv", info.getCcv());
    }

    public static String addBankInfoPost(Context ctx, String tracNo, String smsCode, boolean showLog) {
        return post(ctx, "addBankInfoPost", showLog, "tracNo", tracNo, "smsCode", smsCode);
    }

    /**
     * info is dereferenced outside post, so a null BankCardInfo throws to the caller.
     */
    public static String addDuiGongBankPost(Context ctx, BankCardInfo info, String companyName, boolean showLog) {
        return post(ctx, "addDuiGongBankPost", showLog, "cardNo", info.getCardNum(), "bankCode", info.getBankCode(),
                "bankName", info.getBankName(), "bankType", info.getBankType(), "type", info.getType(),
                "companyName", companyName);
    }

    public static String sendSmsCodePost(Context ctx, String phone, boolean showLog) {
        return post(ctx, "sendSmsCodePost", showLog, "phone", phone);
    }

    public static String verifySmSAndPhonePost(Context ctx, String phone, String smsCode, boolean showLog) {
        return post(ctx, "verifySmSAndPhonePost", showLog, "phone", phone, "smsCode", smsCode);
    }

    public static String setWithdrawPswPost(Context ctx, String payPsw, boolean showLog) {
        return post(ctx, "setWithdrawPswPost", showLog, "payPsw", payPsw);
    }

    public static String getSMSFromChange(Context ctx, String smsType, boolean showLog) {
        return post(ctx, "getSMSFromChange", showLog, "smsType", smsType);
    }

    public static String ChangePayPsw(Context ctx, String smsCode, String payPsw, boolean showLog) {
        return post(ctx, "ChangePayPsw", showLog, "smsCode", smsCode, "payPsw", payPsw);
    }

    public static String getNewPhoneValid(Context ctx, String oldSmsCode, String phone, boolean showLog) {
        return post(ctx, "getNewPhoneValid", showLog, "oldSmsCode", oldSmsCode, "phone", phone);
    }

    public static String ChangePhone(Context ctx, String smsCode, String phone, String payPsw, boolean showLog) {
        return post(ctx, "ChangePhone", showLog, "smsCode", smsCode, "phone", phone, "payPsw", payPsw);
    }

    /**
     * TradeRecordActivity.queryTrades parses this reply, reading its result, data and msg keys.
     */
    public static String queryTradeRecordPost(Context ctx, boolean showLog) {
        return post(ctx, "queryTradeRecordPost", showLog);
    }
}
