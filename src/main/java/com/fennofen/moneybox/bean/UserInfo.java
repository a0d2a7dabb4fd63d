/*
 * Login-session record holding the user id and token plus account flags such as card binding,
 * real-name authentication and whether a pay password is set.
 */
package com.fennofen.moneybox.bean;

public class UserInfo {
    public String userId;
    public String name; // 真实姓名
    public String loginName; // 用户姓名
    public String qrCode; // 二维码地址
    public String token;
    public boolean bindCard;  //是否绑卡
    public boolean authentication; //是否通过实名认证
    public boolean firstLevelUp;
    public boolean setPayPwd;
    public int memberLevel;
    public MemberLevelIconMap memberLevelIconMap;
}
