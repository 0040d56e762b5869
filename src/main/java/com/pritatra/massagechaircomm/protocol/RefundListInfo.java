/*
 * Groups RefundData rows under one name. Rows are appended one at a time with addRefundItem, or
 * the whole list is replaced with setmRefundList.
 */
package com.pritatra.massagechaircomm.protocol;

import java.util.ArrayList;
import java.util.List;

/** The payments of one name. */
public class RefundListInfo {

    private String name;
    private List<RefundData> mRefundList = new ArrayList<RefundData>();

    public void addRefundItem(RefundData data) {
        mRefundList.add(data);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RefundData> getmRefundList() {
        return mRefundList;
    }

    /**
     * Replaces the list outright, so later addRefundItem calls add to the given list; passing null
     * makes them throw.
     */
    public void setmRefundList(List<RefundData> mRefundList) {
        this.mRefundList = mRefundList;
    }
}
