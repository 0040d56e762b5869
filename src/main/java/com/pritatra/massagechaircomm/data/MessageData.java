package com.pritatra.massagechaircomm.data;

/** A notice that has been read, known by its creation time. */
public class MessageData {

    private String date;

    String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
