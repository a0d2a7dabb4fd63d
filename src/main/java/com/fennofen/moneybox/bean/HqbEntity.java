package com.fennofen.moneybox.bean;

/**
 * 活期宝首页实体
 */

public class HqbEntity {

    public String userId;
    /**
     * Balance	double	用户余额
     productId	String	产品ID
     productName	String	产品名称
     buyMaxMoney	double	起购金额
     buyedTotalPeople	int	已购买人数
     buyTotalMoney	double	购买总金额
     buyedTotalMoney	double	已购买的总金额
     productDesc	String	产品描述
     status	int	状态
     buyMinMoney	double	最小购买金额
     buyMaxMoney	double	最大购买金额
     flowMinRate    =0.04
     flowMaxRate    =0.04.3
     interestWay	int	分息方式 1：到账日分息、2：计息日分息、3：赎回日分息；
     typeValue	int	活期宝类型（投资期限 单位（天）），目前是7天或者30天；
     isFlow	int	活期宝加息开关，是否开启加息。1：开启2：关闭。
     remaMoney	double	剩余金额
     flowMinRateDisplay	String	活期宝最小利率显示
     flowMaxRateDisplay	String	活期宝最大利率显示
     */
    
    public String productId, productName, productDesc, flowMinRate, flowMaxRate, flowMinRateDisplay, flowMaxRateDisplay;
    /**
     * Money values are doubles, but the flow rates above are Strings, e.g. flowMinRate 0.04, so
     * parse them first.
     */
    public double buyMaxMoney, buyMinMoney, buyTotalMoney, buyedTotalMoney, fPurchaseMaximum, remaMoney;
    /**
     * Per the note, interestWay is 1 to 3 and isFlow is 1 on, 2 off. typeValue is a number of
     * days, 7 or 30.
     */
    public int buyedTotalPeople, status, interestWay, typeValue, isFlow;
    /**
     * 辅助产品信息
     */
    public AuxiliaryInfo auxiliaryInfo;

}
