package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class SettleInfo implements Serializable{

	public String province;   //省
	public String city;       //市
	public String subBank;    //支行
	public String bankCode;   //银行代码
	public String bankName;   //银行名称
	/**
	 * A plain string code, not an enum, so any value passes through unchecked.
	 */
	public String settleProvider;     //ASX/JFTZ/HXHK
	public boolean needSubBank;   //是否需要选择支行
	public boolean firstSettle;  //部分身份证信息是否第一次需要完善结算
}
