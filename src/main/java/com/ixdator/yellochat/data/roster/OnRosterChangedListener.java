/*
 * Callbacks that tell managers about roster changes: a batch update, presence changes for a set of
 * contacts, and a change to one contact's structured name.
 */
package com.ixdator.yellochat.data.roster;

import com.ixdator.yellochat.data.BaseManagerInterface;

import java.util.Collection;
import java.util.Map;

public interface OnRosterChangedListener extends BaseManagerInterface {

    /**
     * Old and new status and group-reference maps are both keyed by contact, so a listener can
     * compare each contact's state before and after the update alongside the new, removed contacts
     * and removed groups.
     */
    void onRosterUpdate(Collection<RosterGroup> newGroups,
                        Map<RosterContact, String> oldContactStatuses,
                        Map<RosterContact, String> newContactStatuses,
                        Map<RosterContact, Collection<RosterGroupReference>> oldContactGroupReferences,
                        Map<RosterContact, Collection<RosterGroupReference>> newContactGroupReferences,
                        Collection<RosterContact> removedContacts,
                        Collection<RosterGroup> removedGroups);

    void onPresenceChanged(Collection<RosterContact> contacts);

    public void onContactStructuredInfoChanged(RosterContact contact, StructuredName structuredName);
}
