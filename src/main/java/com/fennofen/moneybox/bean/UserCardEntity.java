package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping fields changes its serialized form.
 */
public class UserCardEntity implements Serializable {

	public String userId;
	public String userName;			//姓名
	public String identityCard;		//身份证号
	public String userMobile;		//手机号
	public String bankCardNo;		//银行卡号
	public String bankName;			//银行全称
	public String bankCode;			//银行代码

	public String provider;				//资金托管方
	public String providerBankCode;		//支付通道银行代码
	public String providerName;			//支付通道银行名称

	public String title;	//可能是提现说明，也是设置是否开通银联的说明
	public String content;	//提现说明内容
	public String service_phone;	//客服电话

	public boolean authentication;   //是否身份实名认证
	public boolean bindCard;   //是否绑定

	/**
	 * Limits in fen, so 2000000 is 20,000.00 yuan.
	 */
	public long dayLimitAmount;			//单日上限额度，单位分
	public long monthLimitAmount;		//单月上限额度，单位分
	public long recordLimitAmount;		//单笔上限额度，单位分

	public String remark;
}
