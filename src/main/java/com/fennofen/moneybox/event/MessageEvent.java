/*
 * Dataless event; its no-arg constructor does nothing, so the type alone is the message.
 */
package com.fennofen.moneybox.event;

public class MessageEvent {

    public MessageEvent() {

    }

}
