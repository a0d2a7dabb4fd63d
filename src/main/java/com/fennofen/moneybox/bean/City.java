package com.fennofen.moneybox.bean;

/**
 * 城市，字段与省份相同：id、code、name
 */
public class City extends Province {
}
