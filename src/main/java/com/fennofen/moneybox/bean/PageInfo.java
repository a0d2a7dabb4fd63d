/*
 * Holds the page to request and a total, both mutable.
 */
package com.fennofen.moneybox.bean;

/**
 * 分页信息，index从1开始
 */
public class PageInfo {
    /**
     * A default-constructed page starts at the first page.
     */
    public int index = 1;
    public int total;

    public PageInfo() {
    }

    public PageInfo(int index, int total) {
        this.index = index;
        this.total = total;
    }
}
