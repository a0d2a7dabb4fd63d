/*
 * Investment record with product, user, amount, profit and dates held as strings, plus an int
 * status and an int flag; every field is private and reached through its getter or setter. The
 * twelve-argument constructor fills every field except FMaxProfit and FISFLOW, which stay null and
 * 0 until their setters run.
 */
package com.fennofen.moneybox.bean;

public class InvestRecord {
    
    
    private String FName;
    private String FId;
    private String FProductId;
    /**
     * A separate field from FProductId; $ is legal in Java identifiers, and the accessors keep it
     * in their names as getFProductId$ and setFProductId$.
     */
    private String FProductId$;
    private String FUserId;
    private String FInvestAmt;
    private String FProfit;
    /**
     * Profit and the more exact profit are both kept as text, and nothing here relates one to the
     * other.
     */
    private String FAccurateProfit;
    /**
     * The // lines after FBizTime, FStartTime and FEndTime each describe the field above them.
     */
    private String FBizTime;
    // 投资时间
    private String FStartTime;
    // 开始计息日期
    private String FEndTime;
    // 到期日期
    private int  FStatus;
    private String FMaxProfit;
    private int FISFLOW;
    
    /**
     * Leaves every string null and both ints at 0.
     */
    public InvestRecord() {
        super();
    }
    /**
     * Eleven string parameters come before the int, so swapping a pair, say fProfit and
     * fAccurateProfit, compiles and stores each value in the other's field.
     */
    public InvestRecord(String fName, String fId, String fProductId, String fProductId$, String fUserId, String fInvestAmt,
            String fProfit, String fAccurateProfit, String fBizTime, String fStartTime, String fEndTime, int fStatus) {
        super();
        FName = fName;
        FId = fId;
        FProductId = fProductId;
        FProductId$ = fProductId$;
        FUserId = fUserId;
        FInvestAmt = fInvestAmt;
        FProfit = fProfit;
        FAccurateProfit = fAccurateProfit;
        FBizTime = fBizTime;
        FStartTime = fStartTime;
        FEndTime = fEndTime;
        FStatus = fStatus;
    }
    public int getFISFLOW() {
        return FISFLOW;
    }
    public void setFISFLOW(int fISFLOW) {
        FISFLOW = fISFLOW;
    }
    public String getFMaxProfit() {
        return FMaxProfit;
    }
    public void setFMaxProfit(String fMaxProfit) {
        FMaxProfit = fMaxProfit;
    }
    public String getFName() {
        return FName;
    }
    public void setFName(String fName) {
        FName = fName;
    }
    public String getFId() {
        return FId;
    }
    public void setFId(String fId) {
        FId = fId;
    }
    public String getFProductId() {
        return FProductId;
    }
    public void setFProductId(String fProductId) {
        FProductId = fProductId;
    }
    public String getFUserId() {
        return FUserId;
    }
    public void setFUserId(String fUserId) {
        FUserId = fUserId;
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
    public String getFAccurateProfit() {
        return FAccurateProfit;
    }
    public void setFAccurateProfit(String fAccurateProfit) {
        FAccurateProfit = fAccurateProfit;
    }
    public String getFBizTime() {
        return FBizTime;
    }
    public void setFBizTime(String fBizTime) {
        FBizTime = fBizTime;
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
    public int getFStatus() {
        return FStatus;
    }
    public void setFStatus(int fStatus) {
        FStatus = fStatus;
    }
    public String getFProductId$() {
        return FProductId$;
    }
    public void setFProductId$(String fProductId$) {
        FProductId$ = fProductId$;
    }
    
    
}
