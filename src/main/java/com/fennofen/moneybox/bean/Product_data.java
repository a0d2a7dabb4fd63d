/*
 * Holds a product's id, name and several amount figures, all kept as strings in private fields.
 * Plain getter and setter pairs store and return each value unchanged, with no parsing or checks,
 * so a null passed in is simply returned later.
 */
package com.fennofen.moneybox.bean;

public class Product_data {
    /**
     * Amounts are strings here, so callers must parse them before doing any arithmetic.
     */
    private String FProductId;
    private String name;
    private String FInvestAmt;

    public String getFProductId() {
        return FProductId;
    }

    public void setFProductId(String FProductId) {
        this.FProductId = FProductId;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFWaitProfit() {
        return FWaitProfit;
    }

    public void setFWaitProfit(String FWaitProfit) {
        this.FWaitProfit = FWaitProfit;
    }

    public String getFInvestAmt() {
        return FInvestAmt;
    }

    public void setFInvestAmt(String FInvestAmt) {
        this.FInvestAmt = FInvestAmt;
    }

    public String getFProfit() {
        return FProfit;
    }

    public void setFProfit(String FProfit) {
        this.FProfit = FProfit;
    }

    public String getFTotalAmt() {
        return FTotalAmt;
    }

    public void setFTotalAmt(String FTotalAmt) {
        this.FTotalAmt = FTotalAmt;
    }

    public String getFMaxProfit() {
        return FMaxProfit;
    }

    public void setFMaxProfit(String FMaxProfit) {
        this.FMaxProfit = FMaxProfit;
    }

    /**
     * Declared below the accessors that use them; for instance fields Java allows this, and it has
     * no effect on how the getters and setters behave.
     */
    private String FWaitProfit;
    private String FProfit;
    private String FTotalAmt;
    private String FMaxProfit;
}
