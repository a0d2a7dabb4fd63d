/*
 * Serializable wrapper grouping card, WxPayData limit, settlement, fee and uncard rule records;
 * every member type is also Serializable, so the whole object graph serializes.
 */
package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class UserBindCardEntity implements Serializable{

	public UserCardData bankCardData;
	public WxPayData wxPayData;
	public SettleInfo userSettleInfo;
	public UserOutFee userOutFee;
	public UncardRule uncardRule;

}
