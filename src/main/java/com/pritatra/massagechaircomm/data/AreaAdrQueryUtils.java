/*
 * Scans the area rows held in BaseApplication.mAreaAdrDao to turn names into codes, level by
 * level: province, then city, then district. The code found at one level is the input to the next
 * lookup. A null code makes the next lookup return null without scanning.
 */
package com.pritatra.massagechaircomm.data;

import com.pritatra.massagechaircomm.ui.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over the area table (BaseApplication.mAreaAdrDao); see AreaAdrInfo for the row kinds.
 */
public class AreaAdrQueryUtils {

    public static String queryProvinceCode(String name) {
        return find(name, "0", "0");
    }

    public static String queryCityCode(String name, String provinceCode) {
        // A city row carries its province's code in FristCode and "0" in SecondCode.
        return provinceCode == null ? null : find(name, provinceCode, "0");
    }

    public static String queryDistrictCode(String name, String cityCode) {
        // With null as the first code, find skips the FristCode test and matches districts on city
        // code and name alone.
        return cityCode == null ? null : find(name, null, cityCode);
    }

    /** Rows with these codes: ("0","0") provinces, (province,"0") its cities, (province,city) districts. */
    public static List<AreaAdrInfo> queryList(String fristCode, String secondCode) {
        List<AreaAdrInfo> list = new ArrayList<AreaAdrInfo>();
        for (AreaAdrInfo info : BaseApplication.mAreaAdrDao) {
            if (info.getmFristCode().equals(fristCode) && info.getmSecondCode().equals(secondCode)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns the code of the first matching row in table order. A null name matches nothing,
     * because equals(null) is false.
     */
    private static String find(String name, String fristCode, String secondCode) {
        for (AreaAdrInfo info : BaseApplication.mAreaAdrDao) {
            if ((fristCode == null || fristCode.equals(info.getmFristCode()))
                    && secondCode.equals(info.getmSecondCode()) && info.getmName().equals(name)) {
                return info.getmCode();
            }
        }
        return null;
    }
}
