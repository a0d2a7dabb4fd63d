/*
 * One chart slice: a numeric value, its label, and int icon and colour values.
 */
package com.fennofen.moneybox.bean;

public class MyChartData {

    public int icon, color;

    public double value;

    public String name;

    public MyChartData(double value, String name, int icon, int color) {
        this.value = value;
        this.name = name;
        this.icon = icon;
        this.color = color;
    }
}
