/*
 * Serializable day, per-record and month amount limits carried inside UserBindCardEntity.
 */
package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class WxPayData implements Serializable{

	public long dayLimitAmount;
	public long recordLimitAmount;
	public long monthLimitAmount;
}
