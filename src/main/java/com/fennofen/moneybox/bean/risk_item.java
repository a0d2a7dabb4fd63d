/*
 * Flat record of user identity and goods-category fields, all strings with snake_case names,
 * including a registration time in the format noted below.
 */
package com.fennofen.moneybox.bean;

public class risk_item {
    public String user_info_mercht_userno;    //请求方的用户唯一标识
    public String user_info_full_name; //用户姓名
    public String user_info_id_no; //用户身份证号码
    public String user_info_identify_type;
    public String user_info_identify_state; //实名认证状态
    public String frms_ware_category; // 商品类目
    public String user_info_dt_register;    //格式化方法支持返回的用户注册时间格式为 "2013-08-18 23:59:59"
}
