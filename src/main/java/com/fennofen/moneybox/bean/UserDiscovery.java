package com.fennofen.moneybox.bean;

public class UserDiscovery {
	public boolean isDiscoveryLight; // 发现页面消息灯
	/**
	 * These are int counts, while the light above is a boolean.
	 */
	public int newFriends; // 新好友
	public int newCustomers; // 新客户
	public int newPraises; // 被赞
}
