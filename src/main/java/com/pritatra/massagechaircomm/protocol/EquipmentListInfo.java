/*
 * Groups the chairs of one owner under userName. The list starts empty, so addEquipmentData works
 * without setmEquipmentList being called first.
 */
package com.pritatra.massagechaircomm.protocol;

import java.util.ArrayList;
import java.util.List;

/** The chairs of one owner. */
public class EquipmentListInfo {

    private String userName;
    private List<EquipmentData> mEquipmentList = new ArrayList<EquipmentData>();

    public void addEquipmentData(EquipmentData data) {
        mEquipmentList.add(data);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the live list, so callers can add or remove entries directly.
     */
    public List<EquipmentData> getmEquipmentList() {
        return mEquipmentList;
    }

    /**
     * Replaces the list outright. After a null, addEquipmentData throws NullPointerException.
     */
    public void setmEquipmentList(List<EquipmentData> mEquipmentList) {
        this.mEquipmentList = mEquipmentList;
    }
}
