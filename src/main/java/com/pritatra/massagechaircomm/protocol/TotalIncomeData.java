/*
 * Serializable holder for income figures: today's, yesterday's and total amounts as strings, plus
 * an id and a date, each with a plain getter and setter.
 */
package com.pritatra.massagechaircomm.protocol;

import java.io.Serializable;

/** Income totals of a merchant (or a chart point). */
public class TotalIncomeData implements Serializable {

    /**
     * Fixed Java serialization version id; a stream written with a different value fails to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String todayMoney;
    private String yesterdayMoney;
    private String totalMoney;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(String todayMoney) {
        this.todayMoney = todayMoney;
    }

    public String getYesterdayMoney() {
        return yesterdayMoney;
    }

    public void setYesterdayMoney(String yesterdayMoney) {
        this.yesterdayMoney = yesterdayMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
