/*
 * One price mode of a chair: its id, level, money and duration, all strings that are set and read
 * directly, with no parsing or checks.
 */
package com.pritatra.massagechaircomm.protocol;

/** A price mode of a chair. */
public class ModelListInfo {

    private String id;
    private String level;
    private String money;
    private String duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
