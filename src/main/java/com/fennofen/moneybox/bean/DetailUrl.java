/*
 * Linked detail page: target address, ad type, text, remark and title.
 */
package com.fennofen.moneybox.bean;

public class DetailUrl {

    public String redirectUrl;

    public int adType;

    public String content;

    public String remark;

    /* 标题 */
    public String title;
}
