package com.fennofen.moneybox.bean;

/**
 * 销售人员积分
 */
public class FriendSaleMan {
    /**
     * "levelIcon": "100015",
     "levelName": "a",
     "level": 1,
     "type": 1,  //1直系 2间接
     "levelAlias": "主张"
     */

    public String levelIcon;
    public String levelName;
    /**
     * level is numeric, while levelName and levelAlias are display text such as 主张.
     */
    public int level;
    /**
     * 1直系 2间接
     */
    public int type;

    public String fid;

    /**
     * 主张
     */
    public String levelAlias;

}
