/*
 * indexTab is a public field assigned after construction; until then it holds 0.
 */
package com.fennofen.moneybox.event;

public class UpdateMainTabEvent {

    public UpdateMainTabEvent() {
    }

    public int indexTab;
}
