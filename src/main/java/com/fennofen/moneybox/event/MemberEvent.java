/*
 * Empty marker event; on receiving it, LeftMenuFragment refreshes the member level icon.
 */
package com.fennofen.moneybox.event;

public class MemberEvent {
}
