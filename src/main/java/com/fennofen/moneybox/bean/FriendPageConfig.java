/*
 * Page settings for the friends screen; holds only the invite slogan.
 */
package com.fennofen.moneybox.bean;

public class FriendPageConfig {

    /** 邀请新好友加载slogan */
    public String invite_friend_slogan;

}
