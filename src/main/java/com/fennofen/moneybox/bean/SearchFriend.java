package com.fennofen.moneybox.bean;

public class SearchFriend {
    public String userId;   //用户Id
    public String memberNo; //媒人号
    public String headPortrait; //头像
    public String nickname; //昵称
    public int gender;  //性别
    public String mobile;   //手机号

    public String memberNewFriendsId;   //新朋友表Id
    /**
     * Here 1 means approved and 2 complete, unlike NewFriend, where 1 means applied.
     */
    public int friendStatus;    //好友请求状态：1通过申请；2完成

    public String cityName; //城市
    public String provinceName; //省份
    public String email; //邮箱
    public int emailStatus; //邮箱状态：1未认证；2已认证

}
