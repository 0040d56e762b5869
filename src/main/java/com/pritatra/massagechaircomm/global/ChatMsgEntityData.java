/*
 * Holds one chat message for display: its text, the name and the date. It also records whether the
 * message was sent from this side and, for a non-text message, an image given by a local path or a
 * network URL.
 */
package com.pritatra.massagechaircomm.global;

/** A chat message: text unless marked otherwise, sent or received. */
public class ChatMsgEntityData {

    private String name;
    private String message;
    private String date;
    /**
     * Defaults to true, so a new message counts as text until setTextMsg(false) is called.
     */
    private boolean textMsg = true;
    /**
     * Defaults to false, so a new message counts as received until it is marked as sent.
     */
    private boolean sendMsg;
    private String localImagePath;
    private String networkImageUrl;

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isTextMsg() {
        return textMsg;
    }

    public void setTextMsg(boolean textMsg) {
        this.textMsg = textMsg;
    }

    public boolean isSendMsg() {
        return sendMsg;
    }

    public void setSendMsg(boolean sendMsg) {
        this.sendMsg = sendMsg;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getNetworkImageUrl() {
        return networkImageUrl;
    }
}
