/*
 * Holds one account as AccoutInfoDao reads and writes it. shanghuid is the row key, and the
 * password travels with two flags: one for keeping it and one for automatic login.
 */
package com.pritatra.massagechaircomm.data;

/** An account that has logged in on this phone. */
public class AccoutInfo {

    private String shanghuid;
    private String name;
    private String mLevel;
    private String psw;
    private boolean savePwd;
    private boolean auto;

    public String getShanghuid() {
        return shanghuid;
    }

    public void setShanghuid(String shanghuid) {
        this.shanghuid = shanghuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getmLevel() {
        return mLevel;
    }

    public void setmLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    /**
     * Package-private, so only classes in this package can read the password back, such as
     * AccoutInfoDao when it fills the psw column.
     */
    String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public boolean isSavePwd() {
        return savePwd;
    }

    public void setSavePwd(boolean savePwd) {
        this.savePwd = savePwd;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }
}
