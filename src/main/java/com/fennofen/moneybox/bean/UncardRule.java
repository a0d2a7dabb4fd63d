/*
 * Serializable title-and-content pair, so it can travel inside serialized bind-card data.
 */
package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class UncardRule implements Serializable {

	public String title;
	public String content;
}
