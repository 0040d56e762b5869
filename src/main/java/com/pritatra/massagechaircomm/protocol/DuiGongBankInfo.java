/*
 * A bank for company accounts as a code and a name. Both are plain strings, and nothing links a
 * code to its name.
 */
package com.pritatra.massagechaircomm.protocol;

/** A bank for company accounts. */
public class DuiGongBankInfo {

    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
