/*
 * Pairs an account with a group name; both are fixed at construction and returned unchanged by the
 * two getters.
 */
package com.ixdator.yellochat.data.roster;

/**
 * A named group of an account's roster.
 */
public class RosterGroup {

    private final String account;

    private final String name;

    public RosterGroup(String account, String name) {
        this.account = account;
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }
}
