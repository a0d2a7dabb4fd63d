/*
 * Empty event class with no fields, constructors or methods of its own.
 */
package com.fennofen.moneybox.event;

public class LoginFocusEvent {
}
