/*
 * One income record: time, chair macaddr, money, description and duration, all strings. Duration
 * can only be set, while the other four can also be read back.
 */
package com.pritatra.massagechaircomm.protocol;

/** An income history record. */
public class IncomeDailyData {

    private String time;
    private String macaddr;
    private String money;
    private String desc;
    private String duration;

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
