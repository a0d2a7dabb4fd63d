/*
 * Ad banner data: a title, an image address and a link.
 */
package com.fennofen.moneybox.bean;

/**
 * 广告实体
 */

public class Advertise {
    public String title, imgUrl, linkUrl;
}
