/*
 * One chair: its id, MAC address, address and owner, each a string. Being Serializable, it can be
 * written out with Java serialization. serialVersionUID is fixed at 1, so stored forms stay
 * readable while the fields keep their names and types.
 */
package com.pritatra.massagechaircomm.protocol;

import java.io.Serializable;

/** A chair. */
public class EquipmentData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mEquipmentId;
    private String mEquipmentMac;
    private String mEquipmentAddr;
    private String tmEquipmentOwner;

    public String getmEquipmentId() {
        return mEquipmentId;
    }

    public void setmEquipmentId(String mEquipmentId) {
        this.mEquipmentId = mEquipmentId;
    }

    public String getmEquipmentMac() {
        return mEquipmentMac;
    }

    public void setmEquipmentMac(String mEquipmentMac) {
        this.mEquipmentMac = mEquipmentMac;
    }

    public String getmEquipmentAddr() {
        return mEquipmentAddr;
    }

    public void setmEquipmentAddr(String mEquipmentAddr) {
        this.mEquipmentAddr = mEquipmentAddr;
    }

    public String getTmEquipmentOwner() {
        return tmEquipmentOwner;
    }

    public void setTmEquipmentOwner(String tmEquipmentOwner) {
        this.tmEquipmentOwner = tmEquipmentOwner;
    }
}
