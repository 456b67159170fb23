package com.ixdator.xmpp.muc;

/**
 * Role of a room occupant. OccupantTable stores it by name.
 */
public enum Role {

    moderator,

    participant,

    visitor,

    none
}
