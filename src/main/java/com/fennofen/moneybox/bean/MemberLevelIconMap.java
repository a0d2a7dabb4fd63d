package com.fennofen.moneybox.bean;

/**
 * Holds two icon URLs, large and small, both null until set.
 */
public class MemberLevelIconMap {

    /**
     * "bigIcon": "http://--.--",
     "smallIcon": "http://-,--"
     */

    public String bigIcon, smallIcon;
}
