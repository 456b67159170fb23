package com.ixdator.xmpp.muc;

/**
 * Affiliation of a room occupant. OccupantTable stores the ordinal as text and
 * OccupantListAdapter reads "1" as member, "2" as admin and "3" as owner, so the order is fixed.
 */
public enum Affiliation {

    none,

    member,

    admin,

    owner,

    outcast
}
