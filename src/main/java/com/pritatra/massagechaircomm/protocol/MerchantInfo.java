/*
 * One merchant of the merchant tree: mId, pId, level, shanghuId and shanghuName. mId is an int
 * while every other field is a string, so comparing mId with a string value needs a conversion.
 */
package com.pritatra.massagechaircomm.protocol;

/** A merchant of the merchant tree. */
public class MerchantInfo {

    private int mId;
    private String pId;
    private String mLevel;
    private String shanghuId;
    private String shanghuName;

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getmLevel() {
        return mLevel;
    }

    public void setmLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    public String getShanghuId() {
        return shanghuId;
    }

    public void setShanghuId(String shanghuId) {
        this.shanghuId = shanghuId;
    }

    public String getShanghuName() {
        return shanghuName;
    }

    public void setShanghuName(String shanghuName) {
        this.shanghuName = shanghuName;
    }
}
