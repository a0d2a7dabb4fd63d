package com.fennofen.moneybox.bean;

public class MemberLevelInfo {


    /**
     * "nextLevelDesc": "累计达到10000元",
     "wxuser": false,//是否绑定微信
     "firstLevelUp": true,
     "memberLevel": 1,
     "memberLevelDesc": "普通会员",
     "needInvest": 10000,
     "memberLevelIconMap": {
     "bigIcon": "http://--.--",
     "smallIcon": "http://-,--"
     },
     "nextLevel": 2
     */


    public String nextLevelDesc;
    public boolean firstLevelUp;
    public int memberLevel, nextLevel;


    /**
     * Login name and member number are not in the sample above. They stay null if absent.
     */
    public String loginName, memberNo, memberLevelDesc;

    /**
     * Amount still needed to reach nextLevel, e.g. 10000 for level 2 in the sample.
     */
    public double needInvest;

    public MemberLevelIconMap memberLevelIconMap;
    public boolean wxuser;

}
