/*
 * Carries a phone number and user id, both set by the constructor but left as public mutable
 * fields.
 */
package com.fennofen.moneybox.event;

public class ScancodeEvent {

    public String phoneNumber;
    public String userId;

    public ScancodeEvent(String phoneNumber, String userId) {
        this.phoneNumber = phoneNumber;
        this.userId = userId;
    }
}
