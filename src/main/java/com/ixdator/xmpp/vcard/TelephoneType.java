/*
 * Lists thirteen telephone type constants, HOME through PREF, as a plain declaration.
 */
package com.ixdator.xmpp.vcard;

public enum TelephoneType {
    HOME,
    WORK,
    VOICE,
    FAX,
    PAGER,
    MSG,
    CELL,
    VIDEO,
    BBS,
    MODEM,
    ISDN,
    PCS,
    PREF
}
