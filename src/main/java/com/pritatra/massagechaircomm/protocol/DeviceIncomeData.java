/*
 * One usage record of a chair, tied to its macaddr, with total money, data, level, description,
 * time, coins and points. Every field is a string and nothing is parsed or checked here. Values
 * such as totalMoney keep the format they were set in, so any arithmetic needs a parse first.
 */
package com.pritatra.massagechaircomm.protocol;

/** A usage record of a chair. */
public class DeviceIncomeData {

    private String macaddr;
    private String totalMoney;
    private String mData;
    private String mLevel;
    private String mDes;
    private String mTime;
    private String coins;
    private String points;

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getmData() {
        return mData;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }

    public String getmLevel() {
        return mLevel;
    }

    public void setmLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    public String getmDes() {
        return mDes;
    }

    public void setmDes(String mDes) {
        this.mDes = mDes;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
