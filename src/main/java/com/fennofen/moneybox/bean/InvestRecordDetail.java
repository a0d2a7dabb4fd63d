/*
 * Detail view of one investment: name, time, status, start and end dates, amount and profit, all
 * private strings read and written only through accessors. With only the implicit constructor,
 * each field is null until its setter runs.
 */
package com.fennofen.moneybox.bean;

public class InvestRecordDetail {
    
    private String FName;
    private String FBizTime;
    private String FStatus;
    private String FStartTime;
    private String FEndTime;
    private String FInvestAmt;
    private String FProfit;
    public String getFName() {
        return FName;
    }
    public void setFName(String fName) {
        FName = fName;
    }
    public String getFBizTime() {
        return FBizTime;
    }
    public void setFBizTime(String fBizTime) {
        FBizTime = fBizTime;
    }
    /**
     * Status is a string here while InvestRecord keeps it as an int, so convert it when copying
     * between the two.
     */
    public String getFStatus() {
        return FStatus;
    }
    public void setFStatus(String fStatus) {
        FStatus = fStatus;
    }
    public String getFStartTime() {
        return FStartTime;
    }
    public void setFStartTime(String fStartTime) {
        FStartTime = fStartTime;
    }
    public String getFEndTime() {
        return FEndTime;
    }
    public void setFEndTime(String fEndTime) {
        FEndTime = fEndTime;
    }
    public String getFInvestAmt() {
        return FInvestAmt;
    }
    public void setFInvestAmt(String fInvestAmt) {
        FInvestAmt = fInvestAmt;
    }
    public String getFProfit() {
        return FProfit;
    }
    public void setFProfit(String fProfit) {
        FProfit = fProfit;
    }
    
}
