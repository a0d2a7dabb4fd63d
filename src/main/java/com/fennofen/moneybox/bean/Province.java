/*
 * Holds an id, code and name as public fields. Being Serializable lets it travel in an Intent
 * extra.
 */
package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * 省份（CityActivity 也用它返回城市）
 */
public class Province implements Serializable {

	public String id;
	public String code;
	public String name;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
