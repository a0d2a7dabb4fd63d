/*
 * Record of one account transaction whose values, amounts and times included, are all held as
 * strings with paired accessors. It can be built empty and filled through the setters, or filled
 * in one step through the nine-argument constructor.
 */
package com.fennofen.moneybox.bean;

public class DrawRecord {

    private String FName;
    private String FId;
    private String FUserId;
    /**
     * Both amounts are text, so parse them before adding; a field that was never set stays null.
     */
    private String FToInvestAmt;
    private String FAmount;
    private String FBizTime;
    private String FType;
    private String FRemark;
    private String FStatus;
    
    /**
     * Leaves every field null, for callers that fill the record through the setters.
     */
    public DrawRecord() {
        super();
    }
    
    
    /**
     * All nine parameters are strings, so swapping two, say fAmount and fToInvestAmt, still
     * compiles but stores each value in the other's field.
     */
    public DrawRecord(String fName, String fId, String fUserId, String fToInvestAmt, String fAmount, String fBizTime,
            String fType, String fRemark, String fStatus) {
        super();
        FName = fName;
        FId = fId;
        FUserId = fUserId;
        FToInvestAmt = fToInvestAmt;
        FAmount = fAmount;
        FBizTime = fBizTime;
        FType = fType;
        FRemark = fRemark;
        FStatus = fStatus;
    }


    public String getFName() {
        return FName;
    }
    /**
     * Setters assign by the capitalised field name, which works because each parameter differs
     * from its field only in case.
     */
    public void setFName(String fName) {
        FName = fName;
    }
    public String getFId() {
        return FId;
    }
    public void setFId(String fId) {
        FId = fId;
    }
    public String getFUserId() {
        return FUserId;
    }
    public void setFUserId(String fUserId) {
        FUserId = fUserId;
    }
    public String getFToInvestAmt() {
        return FToInvestAmt;
    }
    public void setFToInvestAmt(String fToInvestAmt) {
        FToInvestAmt = fToInvestAmt;
    }
    public String getFAmount() {
        return FAmount;
    }
    public void setFAmount(String fAmount) {
        FAmount = fAmount;
    }
    public String getFBizTime() {
        return FBizTime;
    }
    public void setFBizTime(String fBizTime) {
        FBizTime = fBizTime;
    }
    public String getFType() {
        return FType;
    }
    public void setFType(String fType) {
        FType = fType;
    }
    public String getFRemark() {
        return FRemark;
    }
    public void setFRemark(String fRemark) {
        FRemark = fRemark;
    }
    public String getFStatus() {
        return FStatus;
    }
    public void setFStatus(String fStatus) {
        FStatus = fStatus;
    }
    
    
    
}
