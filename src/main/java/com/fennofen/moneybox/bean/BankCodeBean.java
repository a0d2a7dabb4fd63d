package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * @Description: 银行信息
 */
public class BankCodeBean implements Serializable{

    /**
     * attach : BANK
     * bank_code : ABC
     * bank_name : 农业银行
     * card_no : 622848****574
     * day_limit_amount : 500000
     * month_limit_amount : 500000
     * provider : YEEPAY
     * provider_bank_code : ABC
     * provider_name : 易宝支付
     * record_limit_amount : 5000
     * remark : 请核对后输入
     */

    public String attach;            //银行卡种类
    public String bank_code;         //银行代码
    public String bank_name;        //银行名称
    public String card_no;           //银行卡号
    /**
     * Limits are whole numbers held as long, e.g. 500000 per day and 5000 per record in the sample
     * above.
     */
    public long day_limit_amount;    //日限额
    public long month_limit_amount; //月限额
    public String provider;            //充值代码
    /**
     * provider_bank_code has no note. In the sample it equals bank_code, ABC.
     */
    public String provider_bank_code;
    public String provider_name;        //充值银行名称
    public long record_limit_amount;   //单笔限额
    public String remark;            //备注
    public String service_phone;    //充值客服电话

}
