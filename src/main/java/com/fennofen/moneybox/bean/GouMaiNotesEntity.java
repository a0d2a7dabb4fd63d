/*
 * One purchase note row: investor name, purchase time, amount and the investor's member level.
 */
package com.fennofen.moneybox.bean;

public class GouMaiNotesEntity {

    /**
     * />1、investUserName：投资人姓名
     * bizTime:投资时间
     * investAmt：投资回款金额
     */
    public String investUserName;
    public String bizTime;
    public double investAmt;
    public MemberLevelInfo memberLevelInfo;

}
