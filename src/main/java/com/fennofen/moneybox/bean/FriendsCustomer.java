package com.fennofen.moneybox.bean;

/**
 * 我的好友，下线客户
 */

public class FriendsCustomer {


    /**
     *"investTotal": 1000,//累计购买金额
     "registerTime": "1452556503223",
     "latestRefundTime": "1451314799000",//最近一次回款时间
     "isLatestRefund": true,//是否有过回款
     "latestInvestTime": "1452661807583",//最近一次投资时长
     "isNewBind": true,//是否绑过新卡(绑卡时间是否在一周内）
     "nonInvestMonth": 1,//若未投资（即民名（姓名）和mobile字段，月份 “一个月内无投资记录”）
     "name": "我",
     "commission": 1000,//累计托管金额
     "isNewInvest": true //是否有过投资
     "isBindCard": true//是否绑过卡
     */


    //累计购买金额
    public double investTotal;
    /**
     * Times are Strings of epoch milliseconds, e.g. 1452556503223 in the sample above.
     */
    public String registerTime, latestRefundTime, latestInvestTime, name, mobile;

    public double commission;
    public boolean isNewInvest, isNewBind, isLatestRefund, isBindCard;
    public String fid;


    public double dueInInvestment;


    /**
     * Count of months with no investment, e.g. 1 in the sample. It is 0 when not set.
     */
    public int nonInvestMonth;
}
