package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class UserOutFee implements Serializable{

	/**
	 * Percent value, so fee 2.5 on 1,000 withdrawn costs 25.
	 */
	public double fee;			//平台提现费率 ,单位：%，费率 = fee% ，如费率为2.5%，则fee=2.5
	public boolean hasFee; //是否收取费用 true  收取账户管理费
	public int recInvestStatus; //用户是否开启循环投资退出提示. 0或不存在：关闭，1开启
	public int limitTimes; //5号平台的，用户提现次数. 粒度：月,最大提现次数，用于提示用户已经提现满几次了

}
