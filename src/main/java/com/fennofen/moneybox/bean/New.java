package com.fennofen.moneybox.bean;

/**
 * News item; every field is a String and stays null if never set.
 */
public class New {
	public String title;// 标题
	public String summary;// 摘要
	public String redirectUrl;// 链接
	public String source;// 来源
}
