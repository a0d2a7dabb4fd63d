/*
 * Message record for one ad notice, with a checked flag for selection.
 */
package com.fennofen.moneybox.bean;

/**
 * 广告消息实体
 */

public class AdMsg {

    public String content, createTime, source, spreadMessageId, title;
    public int status, type;
    /** 是否已选中 */
    public boolean isChecked;
}
