package com.ixdator.yellochat.data.message;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.message.received.GroupStatusReceipt;
import com.ixdator.yellochat.data.message.received.GroupStatusRequest;
import com.ixdator.yellochat.data.message.received.ReadReceipt;
import com.ixdator.yellochat.data.message.received.ReadRequest;
import com.ixdator.yellochat.data.message.received.ServerCommandReceipt;
import com.ixdator.yellochat.data.notification.NotificationManager;
import com.ixdator.yellochat.data.roster.OccupantTable;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.util.XmppStringUtils;

/**
 * Keeps the messages of every chat in memory, sends and receives chat and room messages, and
 * answers and receives read receipts. A chat is keyed by account and user (the bare jid of the
 * contact or of the room).
 */
public class MessageManager implements StanzaListener, Listener.ReadReceiptReceivedListener,
        ReceiptReceivedListener {

    private static final String LOG_TAG = MessageManager.class.getSimpleName();

    private static final MessageManager instance = new MessageManager();

    static {
        // Every connection gets the message listener when created and the receipt listeners once
        // it is logged in, so core never needs to know this manager.
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                // A server command may come in a message of any type. Sync: messages keep their order.
                connection.addSyncStanzaListener(instance, new OrFilter(MessageTypeFilter.CHAT,
                        MessageTypeFilter.GROUPCHAT, new AndFilter(StanzaTypeFilter.MESSAGE,
                        new StanzaExtensionFilter(ServerCommandReceipt.ELEMENT, ServerCommandReceipt.NAMESPACE))));
                connection.addConnectionListener(new AbstractConnectionListener() {
                    @Override
                    public void authenticated(XMPPConnection connection, boolean resumed) {
                        // Listener sets ignore the second add after a reconnection.
                        ReadReceivedMng.getInstanceFor(connection).addReadReceivedListener(instance);
                        GroupStatusReceivedMng.getInstanceFor(connection).addGroupStatusReceivedListener(instance);
                    }
                });
            }
        });
    }

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Messages per chat, keyed by chatKey(account, user). Guarded by itself.
     */
    private final Map<String, List<MessageItem>> chats;

    private final Set<OnChatChangedListener> listeners;

    private String currentAccount;
    private String currentUser;
    private boolean currentVisible;

    private MessageManager() {
        chats = new HashMap<>();
        listeners = Collections.synchronizedSet(new HashSet<OnChatChangedListener>());
    }

    private static String chatKey(String account, String user) {
        return account + " " + user;
    }

    private List<MessageItem> getChat(String account, String user) {
        String key = chatKey(account, user);
        List<MessageItem> chat = chats.get(key);
        if (chat == null) {
            chat = new ArrayList<>();
            chats.put(key, chat);
        }
        return chat;
    }

    /**
     * Makes the chat the current one, creating it when it has no message yet.
     */
    public void openChat(String account, String user) {
        synchronized (chats) {
            getChat(account, user);
            currentAccount = account;
            currentUser = user;
        }
    }

    /**
     * Set by the chat screen while it is in front; only the current chat can be visible.
     */
    public void setChatVisible(boolean visible) {
        synchronized (chats) {
            currentVisible = visible;
        }
    }

    public boolean isVisibleChat(String account, String user) {
        synchronized (chats) {
            return currentVisible && account.equals(currentAccount) && user.equals(currentUser);
        }
    }

    /**
     * A copy of the chat's messages, oldest first.
     */
    public List<MessageItem> getMessages(String account, String user) {
        synchronized (chats) {
            return new ArrayList<>(getChat(account, user));
        }
    }

    public void addOnChatChangedListener(OnChatChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnChatChangedListener(OnChatChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners on the UI thread that the chat changed.
     */
    public void onChatChanged(final String account, final String user) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnChatChangedListener listener : new ArrayList<>(listeners)) {
                    listener.onChatChanged(user, account, false);
                }
            }
        });
    }

    private static XMPPConnection getConnection(String account) {
        return AccountManager.getInstance().getAccount(account).getConnectionThread().getXMPPConnection();
    }

    /**
     * Sends a text (or a sticker uri) to a contact or a room. A chat message asks for a read
     * receipt. A room message asks for read status, and one delivered row per present member is
     * written before sending, so that no answer can come before its row.
     */
    public void sendMessage(String account, String user, String text) {
        XMPPConnection connection = getConnection(account);
        boolean room = MUCManager.getInstance().hasRoom(account, user);

        Message message = new Message(user, room ? Message.Type.groupchat : Message.Type.chat);
        message.setBody(text);
        message.addExtension(room ? new GroupStatusRequest() : new ReadRequest());

        MessageItem messageItem = new MessageItem(account, user, null, text, new Date(), false,
                message.getStanzaId(), null, false);
        synchronized (chats) {
            getChat(account, user).add(messageItem);
        }

        try {
            if (room) {
                writeGroupStatus(account, user, messageItem);
                MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(user);
                multiUserChat.sendMessage(message);
            } else {
                connection.sendStanza(message);
            }
        } catch (SmackException.NotConnectedException e) {
            LogManager.e(LOG_TAG, "sendMessage " + e.toString());
            Application.getInstance().onError(R.string.NOT_CONNECTED);
        }
        onChatChanged(account, user);
    }

    private void writeGroupStatus(String account, String room, MessageItem messageItem) {
        String delivered = Application.getInstance().getString(R.string.label_delivered);
        Cursor cursor = OccupantTable.getInstance().listMember(room);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String member = OccupantTable.getUser(cursor);
                    // Members who left the room do not get the message; the sender has no row.
                    if (member.equals(account) || OccupantTable.getStatusMode(cursor).equals("unavailable")) {
                        continue;
                    }
                    GroupMessageStatusTable.getInstance().write(messageItem, room, member,
                            OccupantTable.getNickName(cursor), delivered, messageItem.getPacketId(),
                            messageItem.getText());
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Called when the chat is shown: every unread received message becomes read, and its sender
     * is told when it asked for it.
     */
    public void markRead(String account, String user) {
        List<MessageItem> unread = new ArrayList<>();
        synchronized (chats) {
            for (MessageItem messageItem : getChat(account, user)) {
                if (messageItem.isIncoming() && !messageItem.isRead()) {
                    messageItem.setRead(true);
                    unread.add(messageItem);
                }
            }
        }
        for (MessageItem messageItem : unread) {
            if (!messageItem.isReadRequested() || messageItem.getPacketId() == null) {
                continue;
            }
            Message answer = new Message(messageItem.getSenderJid());
            if (messageItem.getResource() == null) {
                answer.addExtension(new ReadReceipt(messageItem.getPacketId()));
            } else {
                answer.addExtension(new GroupStatusReceipt(messageItem.getPacketId(), user, account,
                        Application.getInstance().getString(R.string.label_read)));
            }
            try {
                getConnection(account).sendStanza(answer);
            } catch (SmackException.NotConnectedException e) {
                LogManager.e(LOG_TAG, "markRead " + e.toString());
            }
        }
    }

    /**
     * Incoming chat and room messages.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        Message message = (Message) packet;
        String account = XmppStringUtils.parseBareJid(message.getTo());

        ServerCommandReceipt command = message.getExtension(ServerCommandReceipt.ELEMENT, ServerCommandReceipt.NAMESPACE);
        if (command != null) {
            LogManager.i(LOG_TAG, "server command " + command.getActionCommand());
            Prefferences.getSharedPref(Application.getInstance()).saveActionCommand(command.getActionCommand(),
                    command.getLatest_version(), command.getObsolete_version(),
                    Integer.parseInt(command.getObselete_verCode()));
            return;
        }

        // Chat states and room subjects carry no body; other types came only for a command.
        if (message.getBody() == null
                || (message.getType() != Message.Type.chat && message.getType() != Message.Type.groupchat)) {
            return;
        }

        String user = XmppStringUtils.parseBareJid(message.getFrom());
        String resource = null;
        String senderJid = message.getFrom();
        boolean readRequested;
        if (message.getType() == Message.Type.groupchat) {
            resource = XmppStringUtils.parseResource(message.getFrom());
            MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(getConnection(account)).getMultiUserChat(user);
            // The room sends our own messages back to us.
            if (resource.isEmpty() || resource.equals(multiUserChat.getNickname()) || resource.equals(account)) {
                return;
            }
            // Room nicknames are the members' bare jids; a room that shows real jids says so.
            Occupant occupant = multiUserChat.getOccupant(message.getFrom());
            senderJid = occupant != null && occupant.getJid() != null ? occupant.getJid() : resource;
            readRequested = message.hasExtension(GroupStatusRequest.ELEMENT, GroupStatusRequest.NAMESPACE);
        } else {
            readRequested = message.hasExtension(ReadRequest.ELEMENT, ReadRequest.NAMESPACE);
        }

        Date timestamp = DelayInformationManager.getDelayTimestamp(message);
        if (timestamp == null) {
            timestamp = new Date();
        }
        MessageItem messageItem = new MessageItem(account, user, resource, message.getBody(), timestamp,
                true, message.getStanzaId(), senderJid, readRequested);
        synchronized (chats) {
            getChat(account, user).add(messageItem);
        }
        LogManager.i(LOG_TAG, "message from " + message.getFrom() + " to " + account);

        if (isVisibleChat(account, user)) {
            markRead(account, user);
        } else {
            NotificationManager.getInstance().onMessageNotification(account, user, message.getBody());
        }
        onChatChanged(account, user);
    }

    /**
     * ReadReceivedMng: the contact read our message receiptId. An unknown id is ignored.
     */
    @Override
    public void onReadReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {
        String account = XmppStringUtils.parseBareJid(toJid);
        String user = XmppStringUtils.parseBareJid(fromJid);
        boolean found = false;
        synchronized (chats) {
            for (MessageItem messageItem : getChat(account, user)) {
                if (!messageItem.isIncoming() && receiptId != null && receiptId.equals(messageItem.getPacketId())) {
                    messageItem.setRead(true);
                    found = true;
                }
            }
        }
        LogManager.i(LOG_TAG, "read receipt " + receiptId + " from " + fromJid + " found: " + found);
        if (found) {
            onChatChanged(account, user);
        }
    }

    /**
     * GroupStatusReceivedMng: a room member read our room message receiptId.
     */
    @Override
    public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {
        GroupStatusReceipt groupStatusReceipt = receipt.getExtension(GroupStatusReceipt.ELEMENT, GroupStatusReceipt.NAMESPACE);
        LogManager.i(LOG_TAG, "group status " + receiptId + " room " + groupStatusReceipt.getRoom()
                + " from " + groupStatusReceipt.getUserJid());
        GroupMessageStatusTable.getInstance().updatStatusGroup(groupStatusReceipt.getRoom(), receiptId,
                groupStatusReceipt.getUserJid(), groupStatusReceipt.getText());
        onChatChanged(XmppStringUtils.parseBareJid(toJid), groupStatusReceipt.getRoom());
    }
}
