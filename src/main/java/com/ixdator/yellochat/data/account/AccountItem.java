package com.ixdator.yellochat.data.account;

import com.ixdator.yellochat.data.connection.ConnectionThread;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * One account: its bare jid, password, type, connection and the status it last announced.
 */
public class AccountItem {

    private final String account;

    private final String password;

    private final AccountType accountType;

    private final ConnectionThread connectionThread;

    /**
     * Mode sent in the account's own presence while it is connected.
     */
    private StatusMode statusMode;

    AccountItem(String account, String password, AccountType accountType, boolean register) {
        this.account = account;
        this.password = password;
        this.accountType = accountType;
        this.statusMode = StatusMode.available;
        this.connectionThread = new ConnectionThread(this, register);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public ConnectionThread getConnectionThread() {
        return connectionThread;
    }

    public boolean isAuthenticated() {
        XMPPTCPConnection connection = connectionThread.getXMPPConnection();
        return connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * The announced status while logged in, unavailable otherwise.
     */
    public StatusMode getFactualStatusMode() {
        if (!isAuthenticated()) {
            return StatusMode.unavailable;
        }
        return statusMode;
    }

    void setStatusMode(StatusMode statusMode) {
        this.statusMode = statusMode;
    }
}
