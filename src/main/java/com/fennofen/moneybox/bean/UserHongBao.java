package com.fennofen.moneybox.bean;

public class UserHongBao {

	/**
	 * userTipStatus : false userInvestTipStatus : false
	 */
	public boolean userTipStatus; // 是否开启 定时红包
	/**
	 * Both flags default to false, matching the sample in the comment.
	 */
	public boolean userInvestTipStatus; // 是否开启 投资红包

}
