/*
 * Marker event with no state; creating one needs no arguments and sets nothing.
 */
package com.fennofen.moneybox.event;

public class MsgEditClickEvent {

    public MsgEditClickEvent() {

    }
}
