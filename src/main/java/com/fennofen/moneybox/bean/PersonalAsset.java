package com.fennofen.moneybox.bean;

/**
 * 个人资产
 */
public class PersonalAsset {
    /**
     * The sum in the comment is not computed here, and nothing in this class keeps it equal to its
     * parts.
     */
    public double totalAmount;  //小金库总计 currentToatlAmount + fixProToatlAmount + cProTotalAmount
    public double ableBalance;  //可用余额
    public double currentDayProfit; //昨日收益
    public double sumInvestAmount;  //累计收益
    public double withdrawBlockedAmount;  //提现进行中

    /**
     * cProDayProfit;  //定期计划-每日收息计划收益
     * fixProDueProfit;    //定期计划-一次性还本付息收益
     * transferProductCount;   //陪投宝
     * commissionAmount;    //佣金
     * redPacketCount;     //红包卡券
     */
    public double cProDayProfit;
    /**
     * Profit breakdown fields are doubles, while the two counts below are ints.
     */
    public double fixProDueProfit;
    public int transferProductCount;
    public double commissionAmount;
    public int redPacketCount;

    public int memberLevel;
    public MemberLevelIconMap memberLevelIconMap;

}
