/*
 * Holds one article row: its date, title and url, each a plain string with a getter and a setter.
 */
package com.pritatra.massagechaircomm.global;

/** An article row of the more screen. */
public class MassageShowData {

    private String date;
    private String title;
    private String url;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
