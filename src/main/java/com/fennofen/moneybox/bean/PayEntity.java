package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping a field changes its serialized form.
 */
public class PayEntity implements Serializable {

    public String title;  //支付购买的产品名称
    public String itemName; //"itemName": "StandardProduct"商品名称
    public String payType;  //支付方式 参考 com.fennofen.moneybox.util.BusiUtil  第一个参数
    public String payMethod;  //支付方式 参考 com.fennofen.moneybox.util.BusiUtil  第二个参数 payMethod

    public String bankCode;  //选择银行代码
    public String provider; //支付通道
    /**
     * Starts as an empty string rather than null, unlike every other String here.
     */
    public String specialProvider = "";  //特定的支付通道

    public String content;   //userId
    public long totalAmount; //总金额
    public boolean providerFirstPay; //判断是否为首次支付

    public long dayLimitAmount;
    public long monthLimitAmount;
    public long recordLimitAmount;

    /**
     * These snake_case limits are separate fields from the camelCase ones above, and nothing here
     * keeps the two sets equal.
     */
    public long day_limit_amount;
    public long month_limit_amount;
    public long record_limit_amount;

    public String bankCardNo;
    public String idCardNo;
    public String mobile;
    public String name;
    public String bankName;

}
