package com.fennofen.moneybox.bean;

public class MemberAwardRate {

    /*"memberLevel":3,            //会员等级
            "usermemberLevel":4,        //登录会员等级
            "productId":"100004",        //活期宝产品or定期产品（FServiceProductID）
            "awardName":"88888",        //产品名称
            "awardRate":0.0201,        //加息利率(返回结果小数，如0.1表示10%)
            "rateType":2,            //加息类型(1:首投加息 2:直投加息 3;续投加息  4:活动加息 5:会员直投加息  6:会员续投加息 7:会员首投加息)*/

    public String productId, awardName;
    /**
     * Rate as a fraction, e.g. 0.1 means 10%, per the note. A float keeps fewer digits than a
     * double.
     */
    public float awardRate;
    public int  rateType;
}
