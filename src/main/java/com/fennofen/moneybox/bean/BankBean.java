/*
 * Holds the bank-card details of a payment request as private strings, each reached only through
 * its paired getter and setter. No accessor checks, trims or converts a value, so whatever a
 * caller sets is returned unchanged, null included.
 */
package com.fennofen.moneybox.bean;

public class BankBean {
    /**
     * The amount is kept as text, so callers must parse it before any arithmetic; no number format
     * is enforced here.
     */
    private String fAmount;
    /**
     * C支付通道   YB   易宝
     */
    private String fPayTunnel;
    /**
     * 用户id
     */
    private String fUserId;
    /**
     * 绑定银行卡id
     */
    private String fBankAccountId;
    /**
     *手机号码
     */
    private String fMobileNo;
    /**
     * 银行名称
     */
    private String fBankName;
    /**
     * 银行卡号
     */
    private String fBankCardNo;
    /**
     * 身份证号码
     */
    private String fIdentityCardNo;
    
    /**
     * Bank code, stored and returned as given like every other field.
     */
    private String fBankCode;
    
    
    /**
     * Accessor names keep the field's lower-case f prefix, so renaming a field means renaming its
     * getter and setter by hand.
     */
    public String getfBankCode() {
        return fBankCode;
    }
    public void setfBankCode(String fBankCode) {
        this.fBankCode = fBankCode;
    }
    public String getfAmount() {
        return fAmount;
    }
    public void setfAmount(String fAmount) {
        this.fAmount = fAmount;
    }
    public String getfPayTunnel() {
        return fPayTunnel;
    }
    public void setfPayTunnel(String fPayTunnel) {
        this.fPayTunnel = fPayTunnel;
    }
    public String getfUserId() {
        return fUserId;
    }
    public void setfUserId(String fUserId) {
        this.fUserId = fUserId;
    }
    public String getfBankAccountId() {
        return fBankAccountId;
    }
    public void setfBankAccountId(String fBankAccountId) {
        this.fBankAccountId = fBankAccountId;
    }
    public String getfMobileNo() {
        return fMobileNo;
    }
    public void setfMobileNo(String fMobileNo) {
        this.fMobileNo = fMobileNo;
    }
    public String getfBankName() {
        return fBankName;
    }
    public void setfBankName(String fBankName) {
        this.fBankName = fBankName;
    }
    public String getfBankCardNo() {
        return fBankCardNo;
    }
    public void setfBankCardNo(String fBankCardNo) {
        this.fBankCardNo = fBankCardNo;
    }
    public String getfIdentityCardNo() {
        return fIdentityCardNo;
    }
    public void setfIdentityCardNo(String fIdentityCardNo) {
        this.fIdentityCardNo = fIdentityCardNo;
    }


}
