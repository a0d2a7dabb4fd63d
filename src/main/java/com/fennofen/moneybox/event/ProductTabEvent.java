/*
 * Carries a tab index and a type value as one event.
 */
package com.fennofen.moneybox.event;

public class ProductTabEvent {
	
	public int indexTab;
	
	public int type;

}
