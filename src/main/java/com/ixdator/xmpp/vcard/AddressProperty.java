/*
 * Lists seven address part constants, from POBOX through CTRY, with no other logic.
 */
package com.ixdator.xmpp.vcard;

public enum AddressProperty {
    POBOX,
    EXTADR,
    STREET,
    LOCALITY,
    REGION,
    PCODE,
    CTRY
}
