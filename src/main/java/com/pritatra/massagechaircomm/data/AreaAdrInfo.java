package com.pritatra.massagechaircomm.data;

/**
 * One row of assets/diqubiao.txt. Province: FristCode "0", SecondCode "0"; city: FristCode the
 * province code, SecondCode "0"; district: FristCode the province code, SecondCode the city code.
 */
public class AreaAdrInfo {
    private String mFristCode;
    private String mSecondCode;
    private String mName;
    private String mCode;

    public String getmFristCode() {
        return mFristCode;
    }

    public void setmFristCode(String mFristCode) {
        this.mFristCode = mFristCode;
    }

    public String getmSecondCode() {
        return mSecondCode;
    }

    public void setmSecondCode(String mSecondCode) {
        this.mSecondCode = mSecondCode;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmCode() {
        return mCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }
}
