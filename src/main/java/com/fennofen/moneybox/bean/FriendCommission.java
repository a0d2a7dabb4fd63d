/*
 * Commission totals for one user by day, by month and overall.
 */
package com.fennofen.moneybox.bean;

public class FriendCommission {

    /**当日获得*/
    public double dayCommission;
    /**本月获得*/
    public double monthCommission;
    /**总累计*/
    public double totalCommission;
    public String userId;
}
