/*
 * An immutable pair of a display name and an id string, set once in the constructor.
 */
package com.fennofen.moneybox.bean;

/**
 * 筛选弹框的一项：显示名称和对应的类型值
 */
public class Funds_data {

	private String name;
	private String id;

	public Funds_data(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
