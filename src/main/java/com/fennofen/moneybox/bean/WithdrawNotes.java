/*
 * One withdrawal record; amount is a double while fee and the arrived total are strings, so those
 * need parsing before arithmetic.
 */
package com.fennofen.moneybox.bean;

public class WithdrawNotes {
    public double amount; //提现金额
    public String fee;
    public String totalAmount;  //实际到账
    public String bisTime;  //操作时间
    public String bisName;  //备注
    public String status;
    public String outRecordNo;
    public String userId;
    public String partnerId;    //标识属于哪个资管方
    public String userName;
}
