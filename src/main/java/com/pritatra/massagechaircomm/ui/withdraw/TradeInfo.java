/*
 * Plain holder for one trade as TradeRecordActivity reads it from the server. Every field keeps
 * the text it was given, with no parsing or checks. The object is passed whole to
 * TradeDetailActivity as a Serializable Intent extra.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import java.io.Serializable;

/** A withdrawal. */
public class TradeInfo implements Serializable {

    /**
     * A fixed value keeps objects serialized into Intent extras readable by this class when fields
     * are added or removed.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String cardName;
    private String cardNo;
    private String bankName;
    /**
     * The amount is kept as text; TradeRecordActivity prints it after a currency sign.
     */
    private String money;
    private String progress;
    private String tradeTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }
}
