/*
 * Marker event without fields; the empty constructor leaves nothing to initialise.
 */
package com.fennofen.moneybox.event;

public class UpdateManagerEvent {

    public UpdateManagerEvent() {

    }

}
