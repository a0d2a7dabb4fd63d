/*
 * Carries the chosen branch's name and id plus its city and province codes between screens.
 */
package com.fennofen.moneybox.event;

/**
 * 选中开户支行后的通知；取消时发送空事件
 */
public class SendBankNameEvent {

	public String bankName;	//支行名称
	public String code;		//城市编码
	public String branchId;
	public String pcode;	//省份编码

	/**
	 * This leaves every field null, which is how a receiver tells the empty event apart from a
	 * selection.
	 */
	public SendBankNameEvent() {
	}

	public SendBankNameEvent(String bankName, String code, String branchId, String pcode) {
		this.bankName = bankName;
		this.code = code;
		this.branchId = branchId;
		this.pcode = pcode;
	}
}
