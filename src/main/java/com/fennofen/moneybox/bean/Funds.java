package com.fennofen.moneybox.bean;

public class Funds {


    /**
     * "transAmount": 1194.45,
     * "remark": "赎回转入活期",
     * "transDate": "2015-10-27 09:14:17",
     * "serialNumber": "10007373",
     * "transType": "C11",
     * "transProductId": "100003",
     * "transProductName": "60族",
     * "toInvestOp": "0",
     * "transTypeDesc": "定期赎回"
     */

    public double transAmount;
    public String remark;
    public String transDate;
    public String serialNumber;
    /**
     * transType is a code such as C11, and transTypeDesc is its display text.
     */
    public String transType;
    public String partnerId;
    public String transProductId;
    public String transProductName;
    /**
     * toInvestOp is a String code, "0" in the sample.
     */
    public String toInvestOp;
    public String transTypeDesc;
}
