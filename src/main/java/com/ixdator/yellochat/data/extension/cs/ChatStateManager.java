/*
 * Tracks XEP-0085 chat states between each account and its contacts or rooms. The static block
 * registers the singleton as an asynchronous listener on each newly created connection.
 * processPacket stores the state a contact sent in received, then tells MessageManager that the
 * chat changed. updateChatState records the outgoing state in sent and sends it as a message
 * carrying only the extension. Both maps are plain HashMaps guarded by their own monitors, because
 * packets arrive on Smack's listener threads while other callers read and write them.
 */
package com.ixdator.yellochat.data.extension.cs;

import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.message.MessageManager;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jxmpp.util.XmppStringUtils;

/**
 * Chat states (XEP-0085) of the contacts, as last received, and the states we sent them. Keys
 * are account and bare jid of the contact (or room).
 */
public class ChatStateManager implements StanzaListener {

    private static final String LOG_TAG = ChatStateManager.class.getSimpleName();

    private static final ChatStateManager instance = new ChatStateManager();

    static {
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                // The filter passes only message stanzas that carry the chat-state extension, so
                // the cast to Message in processPacket holds and the extension lookup finds one.
                connection.addAsyncStanzaListener(instance, new AndFilter(StanzaTypeFilter.MESSAGE,
                        new StanzaExtensionFilter(ChatStateExtension.NAMESPACE)));
            }
        });
    }

    public static ChatStateManager getInstance() {
        return instance;
    }

    /**
     * Guarded by itself, like sent.
     */
    private final Map<String, ChatState> received;
    private final Map<String, ChatState> sent;

    private ChatStateManager() {
        received = new HashMap<>();
        sent = new HashMap<>();
    }

    /**
     * Resources are stripped, so every resource of one contact shares a key; for example account
     * "a@x" and user "b@y/phone" give "a@x b@y".
     */
    private static String key(String account, String user) {
        return account + " " + XmppStringUtils.parseBareJid(user);
    }

    /**
     * The state the contact sent last, or null when none came.
     */
    public ChatState getChatState(String account, String user) {
        synchronized (received) {
            return received.get(key(account, user));
        }
    }

    /**
     * Sends the state to a contact unless it is the one sent last.
     */
    public void updateChatState(String account, String user, ChatState chatState) {
        synchronized (sent) {
            // Identity comparison is enough for enum constants; a null state matches a missing
            // entry, so a null is never sent as a first state.
            if (chatState == sent.get(key(account, user))) {
                return;
            }
            // The state is recorded before sending, so if sendStanza throws it still counts as
            // sent and is not sent again until a different state replaces it.
            sent.put(key(account, user), chatState);
        }
        // The message has no body and goes to user exactly as given, keeping any resource.
        Message message = new Message(user, Message.Type.chat);
        message.addExtension(new ChatStateExtension(chatState));
        try {
            AccountManager.getInstance().getAccount(account).getConnectionThread().getXMPPConnection().sendStanza(message);
        } catch (SmackException.NotConnectedException e) {
            LogManager.e(LOG_TAG, "updateChatState " + e.toString());
        }
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        Message message = (Message) packet;
        // Error bounces carry our own extension back and are not the contact's state.
        if (message.getType() == Message.Type.error) {
            return;
        }
        ChatStateExtension extension = (ChatStateExtension) message.getExtension(ChatStateExtension.NAMESPACE);
        // The account is the recipient's bare jid and the user is the sender's; for a room message
        // that is the room's bare jid.
        String account = XmppStringUtils.parseBareJid(message.getTo());
        String user = XmppStringUtils.parseBareJid(message.getFrom());
        // Our own state in a room comes back to us and is not the room's.
        if (message.getType() == Message.Type.groupchat
                && account.equals(XmppStringUtils.parseResource(message.getFrom()))) {
            return;
        }
        synchronized (received) {
            // Only the latest state is kept; it overwrites the previous one.
            received.put(key(account, user), extension.getChatState());
        }
        LogManager.i(LOG_TAG, "chat state " + extension.getChatState() + " from " + message.getFrom());
        // Called after the lock is released, so MessageManager's work never runs while received is
        // held.
        MessageManager.getInstance().onChatChanged(account, user);
    }
}
