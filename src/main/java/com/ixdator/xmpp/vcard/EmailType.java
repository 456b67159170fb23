/*
 * Lists five email type constants, HOME through PREF, with no other logic.
 */
package com.ixdator.xmpp.vcard;

public enum EmailType {
    HOME,
    WORK,
    INTERNET,
    X400,
    PREF
}
