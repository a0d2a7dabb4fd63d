package com.fennofen.moneybox.bean;

public class Invest {

    /** 总金额 */
    public double totalAmount;
    /** 活期产品 */
    public double currentProductAmount;
    /** 定期产品 */
    public double fixedProductAmount;
    /** 提现 */
    public double withdrawAmount;
    /** 可用金额 */
    public double ableBalance;
    /**
     * The values below have no note. All are 0 when not set.
     */
    public double redeemProcessMoney;
    public double currentProfitAmount;
    public double sumFixProProfit;
    /** MyIvestAdapter 的一行：type 0 余额、1 活期、2 定期；金额与累计收益，未返回时为 null */
    public Double balance, earnings;
    public int type;
}
