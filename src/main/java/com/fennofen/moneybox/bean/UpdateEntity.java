/*
 * Holds version numbers, hint texts, service contacts and an app link; minVersion and
 * currentVersion are ints while appversion is a string.
 */
package com.fennofen.moneybox.bean;

public class UpdateEntity {

    public int minVersion;
    public String isOpenReg;
    public String wechatNumber;
    public String appURL;
    public String serviceMN;
    public String updateHints;
    public String regHints;
    public int currentVersion;
    public String serviceMail;
    public String appversion;
}
