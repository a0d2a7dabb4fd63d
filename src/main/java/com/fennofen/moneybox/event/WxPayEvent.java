/*
 * Carries an error code and error string, both public and unset until assigned.
 */
package com.fennofen.moneybox.event;

public class WxPayEvent{
    public int errCode;
    public String errStr;

}
