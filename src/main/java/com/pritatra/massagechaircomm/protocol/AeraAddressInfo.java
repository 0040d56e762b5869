/*
 * Carries the names of a province, city and district picked together, plus a zip code. The three
 * names can be read back, while the zip code is only set.
 */
package com.pritatra.massagechaircomm.protocol;

/** The province, city and district picked in CommAddrPopupWindow. */
public class AeraAddressInfo {
    /**
     * Names are stored as given, with no check that the city lies in the province or the district
     * in the city.
     */
    private String mCurrentProviceName;
    private String mCurrentCityName;
    private String mCurrentDistrictName;
    private String mCurrentZipCode;

    public String getmCurrentProviceName() {
        return mCurrentProviceName;
    }

    public void setmCurrentProviceName(String name) {
        mCurrentProviceName = name;
    }

    public String getmCurrentCityName() {
        return mCurrentCityName;
    }

    public void setmCurrentCityName(String name) {
        mCurrentCityName = name;
    }

    public String getmCurrentDistrictName() {
        return mCurrentDistrictName;
    }

    public void setmCurrentDistrictName(String name) {
        mCurrentDistrictName = name;
    }

    public void setmCurrentZipCode(String code) {
        mCurrentZipCode = code;
    }
}
