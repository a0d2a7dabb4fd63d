/*
 * Dataless signal event; only its class distinguishes it from other events.
 */
package com.fennofen.moneybox.event;

public class UpdateUnReadEvent {

    public UpdateUnReadEvent() {

    }
}
