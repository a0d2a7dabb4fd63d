/*
 * Profile record for the current user: nickname, member level, financial-planner tier, contact and
 * location, referral numbers, identity and card numbers, and flags for binding, authentication and
 * level-up.
 */
package com.fennofen.moneybox.bean;

public class UserDataInfo {
    public String nickName; // 昵称
    public int memberLevel; // 用户等级
    public String memberLevelDesc; // 用户等级名称
    public String registerTime; // 注册时间
    public boolean isModifyReferee;
    public boolean isBindCard;
    public int cfpType; // 理财师级别 0是聚合理财家，1 是理财师业务类型
    public int cfpLevel; // 理财师级别 1,2,3,4,5
    public String cfpLevelAlias; // 理财师级别名称
    public String cfpLevelIcon; // 理财师级别图标
    public String email; // 邮箱
    public boolean isAuthentication;
    public String qrCode; // 二维码地址
    public String name; // 真实性名
    public String headPortrait; // 头像地址,头像显示
    public String provinceName; // 省份名称
    public String cityName; // 城市名称
    public String refereeNo; // 用户媒人号
    public String memberNo;
    public String identityCard;
    public String bankCardNo;
    /**
     * Int status, unlike the boolean flags above; SearchFriend documents a field of the same name
     * as 1 unverified, 2 verified.
     */
    public int emailStatus;
    public boolean firstLevelUp;
    /**
     * Same MemberLevelIconMap type that UserInfo and PersonalAsset hold.
     */
    public MemberLevelIconMap memberLevelIconMap;
}
