/*
 * Wraps one RosterGroup and exposes it, with a name shortcut that reads through to the wrapped
 * group on each call.
 */
package com.ixdator.yellochat.data.roster;

/**
 * A contact's membership in a roster group.
 */
public class RosterGroupReference {

    private final RosterGroup rosterGroup;

    public RosterGroupReference(RosterGroup rosterGroup) {
        this.rosterGroup = rosterGroup;
    }

    public RosterGroup getRosterGroup() {
        return rosterGroup;
    }

    public String getName() {
        return rosterGroup.getName();
    }
}
