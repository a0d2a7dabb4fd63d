/*
 * Event type with no fields; only its class tells a receiver what happened.
 */
package com.fennofen.moneybox.event;

public class ADMsgEditClickEvent {

    public ADMsgEditClickEvent() {

    }
}
