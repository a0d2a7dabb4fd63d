/*
 * Carries one success flag, which stays false until assigned after the no-arg constructor.
 */
package com.fennofen.moneybox.event;

public class UserDataEvent {

    public boolean isSuccess;

    public UserDataEvent() {

    }
}
