/*
 * Income totals of one merchant, by id and name, for today, yesterday and overall. Being
 * Serializable with serialVersionUID fixed at 1, an instance can be written out by Java
 * serialization. The money fields are strings, so any sum or comparison needs a parse first.
 */
package com.pritatra.massagechaircomm.protocol;

import java.io.Serializable;

/** Income totals of one merchant. */
public class OwnerIncomeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String todayMoney;
    private String yesterdayMoney;
    private String totalMoney;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
