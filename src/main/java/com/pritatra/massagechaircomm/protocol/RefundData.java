/*
 * Plain mutable holder for one payment row. Every field is text except the boolean refundFlag, and
 * each setter stores its value as given with no checks, null included.
 */
package com.pritatra.massagechaircomm.protocol;

/** A payment that may be refunded. */
public class RefundData {

    private String time;
    private String macaddr;
    /**
     * The amount is stored as a string; nothing in this class parses or checks it.
     */
    private String money;
    private String transaction_id;
    private String refund;
    private String type;
    private String paydesc;
    private String desc;
    /**
     * Stays false until setRefundFlag is called. It is independent of the refund string, which
     * this class never reads.
     */
    private boolean refundFlag;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getRefund() {
        return refund;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPaydesc() {
        return paydesc;
    }

    public void setPaydesc(String paydesc) {
        this.paydesc = paydesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isRefundFlag() {
        return refundFlag;
    }

    public void setRefundFlag(boolean refundFlag) {
        this.refundFlag = refundFlag;
    }
}
