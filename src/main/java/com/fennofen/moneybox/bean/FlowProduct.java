/*
 * Describes a demand-deposit product with its rates, lock period, extra-rate date window, minimum
 * purchase and countdown values. Some fields are public and also have accessors; others are
 * private and reachable only through their getters and setters. No accessor converts or checks a
 * value.
 */
package com.fennofen.moneybox.bean;

/**
 * <p>
 * 功能描述：变现活期资金流动产品Bean
 * </p>
 */
public class FlowProduct {
    /**
     * Each // line in this block describes the field above it, not the field that follows.
     */
    public String fid;
    // 产品id
    public String fname;
    // 产品名称
    public double frate;
    // 固定利率
    public int fdays;
    // 锁定期
    public String fcreateTime;
    /**
     * Both extra-rate dates are plain text; nothing here parses them or checks that the begin date
     * comes before the due date.
     */
    private String FDueDate;// 加息到期时间
    private String FBeginDate;// 加息开始时间

    /**
     * This int switch has no accessor-side range check, so any value is stored as given.
     */
    private int fisflow;
    /**
     * mstime is a long and flowTime is text; the class never derives one from the other, so a
     * caller changing one must set the other itself.
     */
    private long mstime;
    // 产品开始时间
    private String flowTime;
    // 产品剩余倒计时时间

    public double fmaxrate;
    // 加息利率
    public double price;
    public String FMinAmount;// 起购份数
    
    public int getFisflow() {
        return fisflow;
    }

    public void setFisflow(int fisflow) {
        this.fisflow = fisflow;
    }

    public String getFMinAmount() {
        return FMinAmount;
    }

    /**
     * The parameter has the same name as the field, which is why the assignment needs
     * this.FMinAmount.
     */
    public void setFMinAmount(String FMinAmount) {
        this.FMinAmount = FMinAmount;
    }
    public String getFDueDate() {
        return FDueDate;
    }

    /**
     * A bare field name works here because the parameter is spelled fDueDate and differs from
     * FDueDate in case.
     */
    public void setFDueDate(String fDueDate) {
        FDueDate = fDueDate;
    }

    public String getFBeginDate() {
        return FBeginDate;
    }

    public void setFBeginDate(String fBeginDate) {
        FBeginDate = fBeginDate;
    }

    public long getMstime() {
        return mstime;
    }

    public void setMstime(long mstime) {
        this.mstime = mstime;
    }

    public String getFlowTime() {
        return flowTime;
    }

    public void setFlowTime(String flowTime) {
        this.flowTime = flowTime;
    }

    public String getFcreateTime() {
        return fcreateTime;
    }

    public void setFcreateTime(String fcreateTime) {
        this.fcreateTime = fcreateTime;
    }

    public double getFmaxrate() {
        return fmaxrate;
    }

    public void setFmaxrate(double fmaxrate) {
        this.fmaxrate = fmaxrate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public double getFrate() {
        return frate;
    }

    public void setFrate(double frate) {
        this.frate = frate;
    }

    public int getFdays() {
        return fdays;
    }

    public void setFdays(int fdays) {
        this.fdays = fdays;
    }
}
