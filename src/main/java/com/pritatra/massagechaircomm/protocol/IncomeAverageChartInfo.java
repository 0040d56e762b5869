/*
 * One point of the average income chart. x and y are fixed by the constructor and can only be
 * read, while date stays null until setDate is called.
 */
package com.pritatra.massagechaircomm.protocol;

/** A point of the average income chart. */
public class IncomeAverageChartInfo {

    private String piont_x;
    private String piont_y;
    private String date;

    public IncomeAverageChartInfo(String x, String y) {
        this.piont_x = x;
        this.piont_y = y;
    }

    public String getPiont_x() {
        return piont_x;
    }

    public String getPiont_y() {
        return piont_y;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
