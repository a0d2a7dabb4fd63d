package com.fennofen.moneybox.bean;

/**
 * 通讯录
 */

public class AddressBook {

    /**
     * 我的好友姓名
     */
    public String friendName;

    /**
     * 我的好友电话号码
     */
    public String friendMobile;

}
