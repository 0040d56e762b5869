/*
 * Holds the values of one login reply: a message, the merchant's name and shanghuid, a token, and
 * pushswitch, shanghujibie, withdraw and view. Each is kept exactly as the string it was set to,
 * with no parsing or checks.
 */
package com.pritatra.massagechaircomm.global;

/** The data of a login reply. */
public class LoginInfo {

    private String msg;
    private String shanghuname;
    private String shanghuid;
    private String token;
    /**
     * Stored as a string even though it reads like a switch, so callers compare text rather than
     * test a boolean.
     */
    private String pushswitch;
    private String shanghujibie;
    private String withdraw;
    private String view;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getShanghuname() {
        return shanghuname;
    }

    public void setShanghuname(String shanghuname) {
        this.shanghuname = shanghuname;
    }

    public String getShanghuid() {
        return shanghuid;
    }

    public void setShanghuid(String shanghuid) {
        this.shanghuid = shanghuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPushswitch() {
        return pushswitch;
    }

    public void setPushswitch(String pushswitch) {
        this.pushswitch = pushswitch;
    }

    public String getShanghujibie() {
        return shanghujibie;
    }

    public void setShanghujibie(String shanghujibie) {
        this.shanghujibie = shanghujibie;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }
}
