/*
 * My-friends summary: friend count, referral total, page settings, salesperson data and commission
 * totals.
 */
package com.fennofen.moneybox.bean;

/**
 * 我的 好友实体
 */

public class Friend {

    public int myFriendsCount;
    /**
     * 累计总计推荐新客户
     */
    public int recommendCustomers;

    public FriendPageConfig pageConfig;
    public FriendSaleMan saleman;
    public FriendCommission commissionSummary;
}
