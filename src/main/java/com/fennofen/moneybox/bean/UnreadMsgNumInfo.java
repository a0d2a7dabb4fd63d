package com.fennofen.moneybox.bean;

public class UnreadMsgNumInfo {
    /**
     * Red-dot flags mix ints (0 or 1) and booleans, so test each by its own type.
     */
    public int spread; // 0 没红点 1 有红点
    public int system; // 0 没红点 1 有红点
    public int total;
    public double currentDayProfit;
    public double sumProfit;
    public boolean redPackMark; // false 没红点 true 有红点
    public boolean experienceMark;
    public boolean timingRedpaperMark;
    public boolean rateCouponMark;
    public boolean friendRedpaperMark;
}
