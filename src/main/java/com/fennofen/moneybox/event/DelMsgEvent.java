/*
 * Marker event with no data; an instance carries nothing beyond its type.
 */
package com.fennofen.moneybox.event;

public class DelMsgEvent {

    public DelMsgEvent() {
    }
}
