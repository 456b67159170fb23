package com.ixdator.yellochat.data.account;

/**
 * A kind of account: the Android account type name and the XMPP port its server listens on.
 */
public class AccountType {

    private final String name;

    private final int port;

    public AccountType(String name, int port) {
        this.name = name;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }
}
