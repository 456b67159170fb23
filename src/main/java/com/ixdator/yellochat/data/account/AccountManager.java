/*
 * Registry of the app's accounts keyed by bare jid. The map is guarded by its own monitor and
 * copied before iteration, so no lock is held during network calls. addAccount validates and saves
 * an account before starting it, and onLoad restarts the saved ones at launch. startAccount
 * replaces any earlier item for the same jid and disconnects it. goXa and setAvailable push a
 * presence mode to each logged-in account and record it on the item only after the send succeeds.
 */
package com.ixdator.yellochat.data.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.OnLoadListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jxmpp.util.XmppStringUtils;

/**
 * Keeps the accounts (bare jid -> AccountItem) and their passwords in SharedPreferences, so
 * onLoad logs them in again on the next start.
 */
public class AccountManager implements OnLoadListener {

    /**
     * A preferences file of its own. Each key is a bare jid, and each value is the stored
     * password, or an empty string when it was not to be kept.
     */
    private static final String PREFERENCES_NAME = "accounts";

    /**
     * Android account type, the same as in res/xml/account_authenticator.xml.
     */
    private static final String ACCOUNT_TYPE_NAME = "com.ixdator.yellochat";

    /**
     * Standard XMPP client port, given to the only AccountType.
     */
    private static final int XMPP_PORT = 5222;

    private static AccountManager instance;

    /**
     * Every access is synchronized on the map itself.
     */
    private final Map<String, AccountItem> accountItems;

    private final List<AccountType> accountTypes;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        accountItems = new HashMap<>();
        accountTypes = new ArrayList<>();
        // onLoad depends on this type being at index 0.
        accountTypes.add(new AccountType(ACCOUNT_TYPE_NAME, XMPP_PORT));
    }

    private SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Connects every saved account that has a stored password.
     */
    @Override
    public void onLoad() {
        Map<String, ?> saved = getPreferences().getAll();
        for (Map.Entry<String, ?> entry : saved.entrySet()) {
            // String.valueOf also turns a non-string stored value into text.
            String password = String.valueOf(entry.getValue());
            synchronized (accountItems) {
                // Accounts already started in this process are skipped, so calling onLoad again
                // does not reconnect them.
                if (accountItems.containsKey(entry.getKey())) {
                    continue;
                }
            }
            LogManager.i(this, "Reconnect " + entry.getKey());
            // An empty value means the password was not kept, so that account is logged but not
            // started.
            if (!password.isEmpty()) {
                startAccount(entry.getKey(), password, accountTypes.get(0), false);
            }
        }
    }

    /**
     * Saves the account and connects it in the background: in-band registration first when
     * register is true, then login. Returns the account (the bare jid) at once.
     */
    public String addAccount(String user, String password, AccountType accountType, boolean syncable,
                             boolean storePassword, boolean useOrbot, boolean register) throws NetworkException {
        if (user == null || password == null) {
            throw new NetworkException(R.string.INCORRECT_USER_NAME);
        }
        // Example: " user@host/res " is trimmed and reduced to "user@host". Input of just "host"
        // has an empty localpart and is rejected.
        String account = XmppStringUtils.parseBareJid(user.trim());
        if (XmppStringUtils.parseLocalpart(account).isEmpty() || XmppStringUtils.parseDomain(account).isEmpty()) {
            throw new NetworkException(R.string.INCORRECT_USER_NAME);
        }
        // commit writes synchronously, so the entry is saved before the connection starts. The
        // password is written only when storePassword is true.
        getPreferences().edit().putString(account, storePassword ? password : "").commit();
        startAccount(account, password, accountType, register);
        return account;
    }

    private void startAccount(String account, String password, AccountType accountType, boolean register) {
        AccountItem accountItem = new AccountItem(account, password, accountType, register);
        AccountItem previous;
        synchronized (accountItems) {
            // The put happens under the lock, but the old item's disconnect runs outside it.
            previous = accountItems.put(account, accountItem);
        }
        if (previous != null) {
            previous.getConnectionThread().getXMPPConnection().disconnect();
        }
        // Started after the item is in the map, so getAccount already finds it while it connects.
        accountItem.getConnectionThread().start();
    }

    /**
     * Null when the account is unknown.
     */
    public AccountItem getAccount(String account) {
        synchronized (accountItems) {
            return accountItems.get(account);
        }
    }

    public Collection<String> getAccounts() {
        synchronized (accountItems) {
            // A copy is returned, so later additions do not appear in it and iterating it needs no
            // lock.
            return Collections.unmodifiableCollection(new ArrayList<>(accountItems.keySet()));
        }
    }

    public List<AccountType> getAccountTypes() {
        return Collections.unmodifiableList(accountTypes);
    }

    /**
     * The account's name is its bare jid.
     */
    public String getNickName(String account) {
        return XmppStringUtils.parseBareJid(account);
    }

    /**
     * Every logged in account announces itself extended away.
     */
    public void goXa() {
        setStatusMode(StatusMode.xa, Presence.Mode.xa);
    }

    /**
     * Every logged in account announces itself available again.
     */
    public void setAvailable() {
        setStatusMode(StatusMode.available, Presence.Mode.available);
    }

    private void setStatusMode(StatusMode statusMode, Presence.Mode mode) {
        Collection<AccountItem> items;
        synchronized (accountItems) {
            // Copied so the presence sends below run without holding the lock.
            items = new ArrayList<>(accountItems.values());
        }
        for (AccountItem accountItem : items) {
            // Accounts not logged in, or already in this mode, are left as they are.
            if (!accountItem.isAuthenticated() || accountItem.getFactualStatusMode() == statusMode) {
                continue;
            }
            Presence presence = new Presence(Presence.Type.available);
            presence.setMode(mode);
            try {
                accountItem.getConnectionThread().getXMPPConnection().sendStanza(presence);
                // Recorded only after the stanza is sent. On NotConnectedException the item keeps
                // its old mode, so a later call tries again.
                accountItem.setStatusMode(statusMode);
            } catch (SmackException.NotConnectedException e) {
                LogManager.w(this, "Presence of " + accountItem.getAccount() + " not sent: " + e.getMessage());
            }
        }
    }
}
