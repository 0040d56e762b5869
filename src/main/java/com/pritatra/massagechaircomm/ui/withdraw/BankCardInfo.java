/*
 * Serializable holder for a card's number, bank name, bank code, bank type and a type, all strings
 * with plain getters and setters and no checks.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import java.io.Serializable;

/** A bank card. */
public class BankCardInfo implements Serializable {

    /**
     * Fixed serialization version id; a stream written with a different value fails to deserialize
     * into this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Text, not a number, so any leading zeros are kept as given.
     */
    private String cardNum;
    private String bankName;
    private String bankCode;
    private String bankType;
    private String type;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
