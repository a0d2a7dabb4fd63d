/*
 * Immutable event holding one boolean, set in the constructor and read back through getIsShow.
 */
package com.fennofen.moneybox.event;

public class IsShowLockEvent {

    private boolean isshow;

    public IsShowLockEvent(boolean isshowIn) {
        this.isshow = isshowIn;
    }
    public boolean getIsShow() {
        return this.isshow;
    }


}
