/*
 * Home page header item holding a single image address.
 */
package com.fennofen.moneybox.bean;

/**
 * 首页的entity
 */
public class HeaderEntity {

    public String imageUrl;
}
