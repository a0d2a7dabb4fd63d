package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class UserCardData implements Serializable{

    public String bankName;   //银行名称
    public String userName;        //姓名
    public String identityCard;    //身份证号
    public String userPhoneNo;    //手机号
    public String userCardNo;     //银行卡
    public String userId;     //userId

    public String bankCode; //数科银行代码
    /**
     * HXHK is a default only by comment; the code sets nothing, so this starts as null.
     */
    public String provider; //方便接口扩展 默认为HXHK

    public String servicePhone;
    public String remark;   //备注

    public boolean providerFirstPay; //是否为首次支付
    /**
     * Limits are longs in fen, so 500000 means 5,000.00 yuan a day.
     */
    public long dayLimitAmount; //快捷支付单日限额数，单位分
    public long recordLimitAmount; //快捷支付单笔限额数，单位分
    public long monthLimitAmount;  //快捷支付单月限额数，单位分

    public String providerName;

}
