/*
 * Carries a numeric value and an int type code; both start at zero until assigned.
 */
package com.fennofen.moneybox.event;

public class AssetEvent {

    public double value;
    public int type;
}
