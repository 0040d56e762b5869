/*
 * Pairs a time with an amount, both fixed by the constructor, plus a date that stays null until
 * setDate is called.
 */
package com.pritatra.massagechaircomm.protocol;

/** Income at a time. */
public class TimeIncomeInfo {

    private String time;
    private String money;
    /**
     * The only field that can change after construction.
     */
    private String date;

    public TimeIncomeInfo(String time, String money) {
        this.time = time;
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
