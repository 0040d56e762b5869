/*
 * Income of one area for one date. area and money are fixed by the constructor and can only be
 * read, while date can be replaced later through setDate.
 */
package com.pritatra.massagechaircomm.protocol;

/** Income of an area. */
public class AreaIncomeInfo {

    private String area;
    private String money;
    private String date;

    public AreaIncomeInfo(String area, String money, String date) {
        this.area = area;
        this.money = money;
        this.date = date;
    }

    public String getArea() {
        return area;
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
