/*
 * Holds one customer's investment figures as raw strings, exposed both as public fields and
 * through getters.
 */
package com.fennofen.moneybox.bean;

/**
 * 投资客户记录
 */
public class InvestCustomersRecord {

	/**
	 * Every value stays a String, so callers parse amounts or counts themselves.
	 */
	public String name;
	public String registertime;
	public String lastir;		//最近投资金额
	public String ircount;		//投资笔数
	public String countir;		//累计投资金额
	public String lasttime;		//最近投资时间

	public String getName() {
		return name;
	}

	public String getRegistertime() {
		return registertime;
	}

	public String getLastir() {
		return lastir;
	}

	public String getIrcount() {
		return ircount;
	}

	public String getCountir() {
		return countir;
	}

	public String getLasttime() {
		return lasttime;
	}
}
