/*
 * Owns one account's Smack TCP connection. It is configured at construction from the account's
 * bare jid, password and port, then driven through connect, optional in-band registration and
 * login on a new thread for each start call. Any failure in those steps is logged, the connection
 * is disconnected and a toast is raised through Application.onError. The register flag is cleared
 * after a successful or conflicting registration, so a later run only logs in.
 */
package com.ixdator.yellochat.data.connection;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.account.AccountItem;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

/**
 * The XMPP connection of one account. The connection object exists at once; start() connects,
 * registers in-band when asked, and logs in on a thread of its own.
 */
public class ConnectionThread implements Runnable {

    /**
     * Fixed resource, so every session's full jid is the bare jid, a slash, then this value.
     */
    private static final String RESOURCE = "yellochat";

    private final AccountItem accountItem;

    private final XMPPTCPConnection xmppConnection;

    /**
     * Not final, because registerAccount turns it off once it finishes.
     */
    private boolean register;

    public ConnectionThread(AccountItem accountItem, boolean register) {
        this.accountItem = accountItem;
        this.register = register;
        String account = accountItem.getAccount();
        // Example: for user@host the service name and connect host are both host, and the login
        // name is user.
        String serviceName = XmppStringUtils.parseDomain(account);
        // The host is the jid's domain, resolved by the JVM (a hosts file can point it anywhere).
        XMPPTCPConnectionConfiguration configuration = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(serviceName)
                .setHost(serviceName)
                .setPort(accountItem.getAccountType().getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(XmppStringUtils.parseLocalpart(account), accountItem.getPassword())
                .setResource(RESOURCE)
                .build();
        xmppConnection = new XMPPTCPConnection(configuration);
    }

    public XMPPTCPConnection getXMPPConnection() {
        return xmppConnection;
    }

    public AccountItem getAccountItem() {
        return accountItem;
    }

    public void start() {
        // Each call starts a new thread on the same connection object. The thread name carries the
        // account for the logs.
        new Thread(this, "Connection thread for " + accountItem.getAccount()).start();
    }

    @Override
    public void run() {
        try {
            xmppConnection.connect();
            if (register) {
                registerAccount();
            }
            xmppConnection.login();
            LogManager.i(this, "Logged in " + xmppConnection.getUser());
        } catch (SmackException | IOException | XMPPException e) {
            LogManager.e(this, "Connection of " + accountItem.getAccount() + " failed: " + e);
            xmppConnection.disconnect();
            Application.getInstance().onError(R.string.CONNECTION_FAILED);
        }
    }

    /**
     * Creates the account in-band. An account that already exists is only logged in.
     */
    private void registerAccount() throws SmackException.NoResponseException,
            SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        org.jivesoftware.smackx.iqregister.AccountManager accountManager =
                org.jivesoftware.smackx.iqregister.AccountManager.getInstance(xmppConnection);
        // Smack refuses account creation over a connection without TLS unless this is allowed, and
        // the configuration above disables TLS.
        accountManager.sensitiveOperationOverInsecureConnection(true);
        try {
            accountManager.createAccount(XmppStringUtils.parseLocalpart(accountItem.getAccount()),
                    accountItem.getPassword());
            LogManager.i(this, "Registered " + accountItem.getAccount());
        } catch (XMPPException.XMPPErrorException e) {
            // Only a conflict, meaning the name already exists, is tolerated, and login then
            // decides whether the password fits. Any other condition goes on to run's catch.
            if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                throw e;
            }
            LogManager.w(this, "Already registered " + accountItem.getAccount());
        }
        // Reached after success or a conflict, so a later run skips registration.
        register = false;
    }
}
