/*
 * Robolectric tests that open ChatViewer for a one-to-one chat and for a room, with the app's
 * account on one side and plain Smack connections from TestSupport on the other, and follow rows,
 * chat states and read receipts over XMPP. Each peer's incoming messages are gathered by inbox(),
 * a listener feeding a thread-safe list, which waitForMessage and readIds then search. Messages to
 * the app are built by message() with one extension element each. The room test reads
 * GroupMessageStatusTable through statusRows to follow each member's delivered and read state, and
 * opens GroupMsgStatus to see the same rows on screen. Peers are disconnected at the end of each
 * test.
 */
package com.ixdator.yellochat.ui.activity;

import static com.ixdator.yellochat.TestSupport.element;
import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.message.GroupMessageStatusTable;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.message.received.GroupStatusReceipt;
import com.ixdator.yellochat.data.message.received.ReadReceipt;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.StickerActivity;
import github.ankushsachdeva.emojicon.utils.SchemeUri;

/**
 * Chat and room screens against prosody. The other side is a plain Smack client that sends and
 * answers the receipt elements itself, as the app on another phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatViewerTest {

    /**
     * Sticker URI sent as a message body: sticker 9001, item 900101, preloaded, with its thumbnail
     * URL and an empty greeting.
     */
    private static final String STICKER = "yellochat:/sticker?sticker_id=9001&item_id=900101"
            + "&thumb_url=http://cdn.messenger.example/stickers/9001/900101.png&preloaded=1&type=stickers&greeting=";

    @Test
    public void chatShowsTextAndStickersSendsBothAndTracksReadReceipts() throws Exception {
        // explodeSticker runs for the new account before the chat opens; the popup step later
        // waits until that account's sticker table is filled.
        String account = TestSupport.newAccount(TestSupport.newPhone());
        StickerActivity.newInstance().explodeSticker(RuntimeEnvironment.getApplication(), account);
        XMPPTCPConnection peer = TestSupport.plainPeer(TestSupport.newPhone());
        String user = XmppStringUtils.parseBareJid(peer.getUser());
        // The inbox listener is attached before anything is sent so no reply is missed.
        List<Message> inbox = inbox(peer);

        // B writes first; nothing is answered before the chat is shown.
        Message text = message(account, Message.Type.chat, "hello from B", element("request", "urn:xmpp:read", ""));
        Message sticker = message(account, Message.Type.chat, STICKER, element("request", "urn:xmpp:read", ""));
        peer.sendStanza(text);
        peer.sendStanza(sticker);
        // Once both are stored, a short idle shows that no read receipt goes out while the chat is
        // not on screen.
        waitFor("B's messages", () -> MessageManager.getInstance().getMessages(account, user).size() == 2);
        TestSupport.idle(300);
        assertTrue(readIds(inbox).isEmpty());

        ChatViewer chat = Robolectric.buildActivity(ChatViewer.class,
                ChatViewer.createSpecificChatIntent(RuntimeEnvironment.getApplication(), account, user)).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        waitFor("both rows", () -> list.getChildCount() == 2);
        assertEquals("hello from B", rowText(list, 0, R.id.message_text));
        // The sticker row hides its text view; its image loads asynchronously, hence the wait.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.message_text).getVisibility());
        waitFor("the sticker image", () -> ((ImageView) row(list, 1).findViewById(R.id.message_sticker)).getDrawable() != null);
        waitFor("read receipts for both", () -> readIds(inbox).size() == 2);
        // Receipts carry the stanza ids in the order the messages were sent.
        assertEquals(Arrays.asList(text.getStanzaId(), sticker.getStanzaId()), readIds(inbox));

        // Chat states both ways: B types, A types.
        Message composing = new Message(account, Message.Type.chat);
        composing.addExtension(new ChatStateExtension(ChatState.composing));
        peer.sendStanza(composing);
        TextView status = (TextView) chat.findViewById(R.id.status_text);
        waitFor("B typing in the title", () -> chat.getString(R.string.chat_state_composing).equals(status.getText().toString()));

        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        input.setText("hi from A");
        // Send clears the input at once, before the message reaches B.
        chat.findViewById(R.id.chat_send_button).performClick();
        assertEquals("", input.getText().toString());
        Message sent = waitForMessage(inbox, m -> "hi from A".equals(m.getBody()));
        // A's own message also requests a read receipt, and typing has already sent B a composing
        // state.
        assertTrue(sent.hasExtension("request", "urn:xmpp:read"));
        assertTrue(inbox.stream().anyMatch(m -> m.getExtension(ChatStateExtension.NAMESPACE) != null
                && ((ChatStateExtension) m.getExtension(ChatStateExtension.NAMESPACE)).getChatState() == ChatState.composing));

        // A picks a sticker from the popup; its uri is the body.
        waitFor("the bundled pack", () -> !new DBHandler(chat, account).getStickersData(Constans.STICKER_TYPE_STICKER).isEmpty());
        chat.findViewById(R.id.chat_sticker_button).performClick();
        // Robolectric's latest popup window is the one the sticker button just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        waitFor("sticker cells", () -> popup.getContentView().findViewById(R.id.ivIcon) != null);
        popup.getContentView().findViewById(R.id.ivIcon).performClick();
        // The first cell is tapped; the sent body is the sticker URI, checked by its sticker_id.
        Message sentSticker = waitForMessage(inbox, m -> m.getBody() != null && m.getBody().startsWith("yellochat:"));
        assertEquals("9001", SchemeUri.getStickerUri(sentSticker.getBody()).getQueryParameter("sticker_id"));
        // Four rows, B's two and A's two; last visible position 3 means the list is scrolled to
        // the newest row.
        waitFor("four messages", () -> list.getAdapter().getCount() == 4 && list.getLastVisiblePosition() == 3);
        assertTrue(rowText(list, 2, R.id.message_status).endsWith(chat.getString(R.string.chat_message_sent)));

        // B reads A's text: a receipt without id and one for an unknown id change nothing.
        peer.sendStanza(message(sent.getFrom(), Message.Type.normal, null, element("read", "urn:xmpp:read", "")));
        peer.sendStanza(message(sent.getFrom(), Message.Type.normal, null, element("read", "urn:xmpp:read", "id='unknown'")));
        peer.sendStanza(message(sent.getFrom(), Message.Type.normal, null,
                element("read", "urn:xmpp:read", "id='" + sent.getStanzaId() + "'")));
        waitFor("A's text read", () -> rowText(list, 2, R.id.message_status).endsWith(chat.getString(R.string.label_read)));
        // Row 3, A's sticker, keeps its Sent status because no receipt named it.
        assertTrue(rowText(list, 3, R.id.message_status).endsWith(chat.getString(R.string.chat_message_sent)));
        peer.disconnect();
    }

    @Test
    public void roomMessageGetsARowPerMemberAndTheirReadStatus() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        XMPPTCPConnection b = TestSupport.plainPeer(TestSupport.newPhone());
        XMPPTCPConnection c = TestSupport.plainPeer(TestSupport.newPhone());
        String bJid = XmppStringUtils.parseBareJid(b.getUser());
        String cJid = XmppStringUtils.parseBareJid(c.getUser());
        // The room name is made unique from a fresh phone number, on the app's MUC domain.
        String room = "team" + TestSupport.newPhone() + "@" + Constants.MUC_SERVER;
        // Members map each bare JID to itself.
        Map<String, String> users = new HashMap<>();
        users.put(bJid, bJid);
        users.put(cJid, cJid);
        MUCManager.getInstance().createRoom(account, room, "Team", account, "", true, users);
        // B keeps its MultiUserChat to send room messages and to look up A's occupant entry later.
        MultiUserChat bRoom = MultiUserChatManager.getInstanceFor(b).getMultiUserChat(room);
        // Each peer joins with its bare JID as nickname.
        bRoom.join(bJid);
        MultiUserChatManager.getInstanceFor(c).getMultiUserChat(room).join(cJid);
        // Both must be recorded as occupants in the app before A sends, since the status rows
        // checked below have one entry per member.
        waitFor("B and C in OccupantTable", () -> OccupantTable.getInstance().isOccupant(room, bJid)
                && OccupantTable.getInstance().isOccupant(room, cJid));
        List<Message> bInbox = inbox(b);
        List<Message> cInbox = inbox(c);

        Activity chat = Robolectric.buildActivity(ChatViewer.class,
                ChatViewer.createSpecificChatIntent(RuntimeEnvironment.getApplication(), account, room)).setup().get();
        // The members menu item starts OccupantList.
        shadowOf(chat).clickMenuItem(R.id.action_chat_members);
        assertEquals(OccupantList.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        ((EditText) chat.findViewById(R.id.chat_input)).setText("hi team");
        chat.findViewById(R.id.chat_send_button).performClick();
        // Each member's copy carries a request element in urn:xmpp:groupstatus.
        for (List<Message> inbox : new List[] {bInbox, cInbox}) {
            assertTrue(waitForMessage(inbox, m -> "hi team".equals(m.getBody())).hasExtension("request", "urn:xmpp:groupstatus"));
        }
        // A's message is the only one stored for the room so far; its packet id keys the status
        // rows.
        String id = MessageManager.getInstance().getMessages(account, room).get(0).getPacketId();
        Map<String, String> expected = new HashMap<>();
        // New rows read Delivered with an empty read status.
        expected.put(bJid, "Delivered/");
        expected.put(cJid, "Delivered/");
        assertEquals(expected, statusRows(room, id));

        // C answers for an unknown id, B for the message: only B's row turns read.
        String sender = bRoom.getOccupant(room + "/" + account).getJid();
        // C's read status names an id no message has, so C's row must stay as it was.
        c.sendStanza(message(sender, Message.Type.normal, null, element("readstatus", "urn:xmpp:groupstatus",
                "id='unknown' room='" + room + "' userJid='" + cJid + "' text='Read'")));
        b.sendStanza(message(sender, Message.Type.normal, null, element("readstatus", "urn:xmpp:groupstatus",
                "id='" + id + "' room='" + room + "' userJid='" + bJid + "' text='Read'")));
        expected.put(bJid, "Delivered/Read");
        // Only B's row gains Read.
        waitFor("B's row read", () -> expected.equals(statusRows(room, id)));

        // A message of B in the room, shown at once: the app answers B with its read status.
        Message fromB = bRoom.createMessage();
        fromB.setBody("hi from B");
        fromB.addExtension(element("request", "urn:xmpp:groupstatus", ""));
        bRoom.sendMessage(fromB);
        // The reply is read as a GroupStatusReceipt from the readstatus element B receives.
        GroupStatusReceipt answer = waitForMessage(bInbox, m -> m.hasExtension("readstatus", "urn:xmpp:groupstatus"))
                .getExtension("readstatus", "urn:xmpp:groupstatus");
        // Id, room, user and text are joined into one string so a mismatch shows all four at once.
        assertEquals(fromB.getStanzaId() + " " + room + " " + account + " Read",
                answer.getId() + " " + answer.getRoom() + " " + answer.getUserJid() + " " + answer.getText());
        // The room now holds A's message and B's.
        assertEquals(2, MessageManager.getInstance().getMessages(account, room).size());

        // A long click on A's message opens GroupMsgStatus with its rows.
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        waitFor("both rows", () -> list.getChildCount() == 2);
        // The long-click listener is called directly for row 0, A's message.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        Intent statusIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupMsgStatus.class.getName(), statusIntent.getComponent().getClassName());
        GroupMsgStatus status = Robolectric.buildActivity(GroupMsgStatus.class, statusIntent).setup().get();
        assertEquals("hi team", ((TextView) status.findViewById(R.id.tvMsg)).getText().toString());
        ListView rows = (ListView) status.findViewById(R.id.lvInfoStatus);
        waitFor("two member rows", () -> rows.getChildCount() == 2);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            // Each entry maps the shown name to deliver/read text plus whether each date is
            // filled.
            shown.put(text(row, R.id.name), text(row, R.id.tvStatusDeliver) + "/" + text(row, R.id.tvStatusRead)
                    + " " + !text(row, R.id.tvDateDelivered).isEmpty() + "/" + !text(row, R.id.tvDateRead).isEmpty());
        }
        expected.put(bJid, "Delivered/Read true/true");
        // C's message is delivered but not read, so its read date is empty.
        expected.put(cJid, "Delivered/ true/false");
        assertEquals(expected, shown);
        b.disconnect();
        c.disconnect();
    }

    /** Rows of GroupMessageStatusTable for the message: receipient to "status_d/status_r". */
    private static Map<String, String> statusRows(String room, String id) {
        Map<String, String> rows = new HashMap<>();
        try (Cursor cursor = GroupMessageStatusTable.getInstance().getStatusInfo(room, id)) {
            while (cursor.moveToNext()) {
                rows.put(GroupMessageStatusTable.getReceipient(cursor), GroupMessageStatusTable.getStatusD(cursor)
                        + "/" + GroupMessageStatusTable.getStatusR(cursor));
            }
        }
        return rows;
    }

    private static List<Message> inbox(XMPPConnection connection) {
        // CopyOnWriteArrayList because the listener adds from Smack's connection thread while the
        // test thread streams the list.
        List<Message> inbox = new CopyOnWriteArrayList<>();
        // StanzaTypeFilter.MESSAGE passes only message stanzas, so the cast to Message holds.
        connection.addSyncStanzaListener(stanza -> inbox.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        return inbox;
    }

    /**
     * Polls until a match exists, then returns the earliest match in arrival order.
     */
    private static Message waitForMessage(List<Message> inbox, Predicate<Message> which) {
        waitFor("a message", () -> inbox.stream().anyMatch(which));
        return inbox.stream().filter(which).findFirst().get();
    }

    /**
     * Collects read receipt ids in arrival order, skipping messages with no ReadReceipt extension.
     */
    private static List<String> readIds(List<Message> inbox) {
        List<String> ids = new ArrayList<>();
        for (Message message : inbox) {
            ReadReceipt receipt = message.getExtension(ReadReceipt.ELEMENT, ReadReceipt.NAMESPACE);
            if (receipt != null) {
                ids.add(receipt.getId());
            }
        }
        return ids;
    }

    private static Message message(String to, Message.Type type, String body, ExtensionElement extension) {
        Message message = new Message(to, type);
        // A null body leaves the message bodiless, as the receipts sent here need.
        message.setBody(body);
        message.addExtension(extension);
        return message;
    }

    private static View row(ListView list, int position) {
        // Child views are indexed from the first visible position, so the position is shifted; a
        // row scrolled out of view gives null and fails the assert.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    private static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
