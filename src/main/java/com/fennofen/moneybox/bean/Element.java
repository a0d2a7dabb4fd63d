/*
 * Linked tile content with images, text, a business code and a red-dot flag.
 */
package com.fennofen.moneybox.bean;

public class Element {

    public String linkUrl, title, businessCode, imgUrl, content, iconUrl, labelUrl;
    public boolean isRedDot;
}
