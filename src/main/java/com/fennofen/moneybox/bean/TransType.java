/*
 * Pairs a transaction type code and status code with a display name.
 */
package com.fennofen.moneybox.bean;

public class TransType {

    /**
     * transType : 10
     * status : 10
     * transName : 充值成功
     */

    public String transType;
    public String status;
    public String transName;
}
