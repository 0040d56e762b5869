/*
 * Mutable holder for one row of five strings: time, macaddr, typeDes, msgstring and name. Each has
 * a plain getter and setter with no validation.
 */
package com.pritatra.massagechaircomm.protocol;

/** An alarm or status row of a chair. */
public class WarnDailyData {

    /**
     * Kept as text; nothing here parses it or orders rows by it.
     */
    private String time;
    private String macaddr;
    private String typeDes;
    private String msgstring;
    private String name;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public String getMsgstring() {
        return msgstring;
    }

    public void setMsgstring(String msgstring) {
        this.msgstring = msgstring;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
