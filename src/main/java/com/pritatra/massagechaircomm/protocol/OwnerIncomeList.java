/*
 * Holds one address string with a growing list of OwnerIncomeInfo entries; callers append through
 * addOwnerIncomeInfo and read the list back.
 */
package com.pritatra.massagechaircomm.protocol;

import java.util.ArrayList;
import java.util.List;

/** A group of merchants' incomes. */
public class OwnerIncomeList {

    private String mAdrr;
    /**
     * Starts empty and is never reassigned. The getter returns this same list, so changes made
     * through it show here.
     */
    private List<OwnerIncomeInfo> mOwnerIncomeInfo = new ArrayList<OwnerIncomeInfo>();

    public void addOwnerIncomeInfo(OwnerIncomeInfo info) {
        mOwnerIncomeInfo.add(info);
    }

    public String getmAdrr() {
        return mAdrr;
    }

    public void setmAdrr(String adrr) {
        mAdrr = adrr;
    }

    public List<OwnerIncomeInfo> getmOwnerIncomeInfo() {
        return mOwnerIncomeInfo;
    }
}
