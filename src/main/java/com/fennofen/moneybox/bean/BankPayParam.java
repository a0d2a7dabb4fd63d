package com.fennofen.moneybox.bean;

/**
 * @Description: 充值预支付参数
 */
public class BankPayParam{

    /**
     * All values are Strings, including money_order and dt_order, so their format is set by the
     * caller.
     */
    public String acct_name;        //持卡人姓名
    public String app_request;      //请求应用标识
    public String bg_color;            //前台通知背景色
    public String busi_partner;        //商户业务类型
    public String card_no;          //鉴权卡号
    public String dt_order;        //商户订单时间
    public String force_bank;        //强制使用的银行
    public String id_no;            //证件号
    public String id_type;        //证件类型
    public String info_order;       //商户订单附言
    /**
     * The amount is text, so no rounding happens in this class.
     */
    public String money_order;        //支付金额
    public String name_goods;       //商品名
    public String no_agree;         //协议号
    public String no_order;           //商户订单号
    public String notify_url;        //商户后台通知地址
    public String oid_partner;       //商户号
    public risk_item risk_item;     //风险控制参数
    public String sign;                //签名数据
    public String sign_type;        //签名方式
    public String url_return;      //商户前台通知地址
    public String user_id;          //商户系统用户标识

}
