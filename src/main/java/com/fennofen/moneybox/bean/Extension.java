/*
 * Extra product attributes: VIP and hot markers, a progress value, and display text for rate,
 * period and refund terms.
 */
package com.fennofen.moneybox.bean;

/**
 * 扩展属性
 */

public class Extension {

    public boolean vip_product;
    public String hot_product;
    public int show_progress;
    public String rateDesc;
    public String investPeriodDesc;
    public String profitCalcDateDesc;
    public String refundDateDesc;
    public String refundWayDesc;
    public String collectingInterestDesc;
}
