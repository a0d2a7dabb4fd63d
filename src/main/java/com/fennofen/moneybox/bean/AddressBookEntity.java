package com.fennofen.moneybox.bean;

import com.fennofen.moneybox.view.sortlistview.SortModel;

/**
 * 通讯录
 */

public class AddressBookEntity extends SortModel {

    /**
     * 我的好友姓名
     */
    public String friendName;

    /**
     * 我的好友电话号码
     */
    public String friendMobile;

    /**
     * 0用户不存在，1用户存在，2用户手机存在但是注册的是备用手机号,3请求参数不正常
     */
    public String isRegister;

    /**
     * 邀请状态 0 未发送好友邀请 1已发送邀请
     */
    public int friendStatus;

    /**
     * 如果方便直接进入用户详情 直接返回
     */
    public String friendUserId;
}
