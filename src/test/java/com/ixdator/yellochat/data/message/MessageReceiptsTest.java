/*
 * Checks receipts at three levels. Hand-written stanzas go through PacketParserUtils, so the
 * providers the app registers must turn read, readstatus and server_command elements into typed
 * receipts, while request elements in the same namespaces become none. The same kinds of stanzas
 * are then fed straight to ReadReceivedMng, GroupStatusReceivedMng and MessageManager to see what
 * each passes on or stores. The last test sends a server_command from a peer to a logged-in
 * account and waits until Prefferences holds its values.
 */
package com.ixdator.yellochat.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.message.received.GroupStatusReceipt;
import com.ixdator.yellochat.data.message.received.ReadReceipt;
import com.ixdator.yellochat.data.message.received.ServerCommandReceipt;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receipt elements as the providers the app registers parse them, what the receipt managers
 * pass on, and a server command saved from a real message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiptsTest {

    /**
     * Wraps the given elements in a message with fixed sender, receiver and id.
     */
    private static Message parse(String elements) throws Exception {
        return (Message) PacketParserUtils.parseStanza("<message from='b@ec1.chat.example/peer' "
                + "to='a@ec1.chat.example/yellochat' id='s1'>" + elements + "</message>");
    }

    @Test
    public void registeredProvidersParseEachElement() throws Exception {
        // One message carries all three elements, and getExtension finds each one by element name
        // and namespace.
        Message message = parse("<read xmlns='urn:xmpp:read' id='m1'/>"
                + "<readstatus xmlns='urn:xmpp:groupstatus' id='m2' room='team@conference.ec1.messenger.example'"
                + " userJid='b@ec1.chat.example' text='Read'/>"
                + "<server_command xmlns='urn:xmpp:server_command' action='update' latest_version_name='2.1'"
                + " obsolete_version_name='1.0' obsolete_version_code='7'/>");

        ReadReceipt read = message.getExtension(ReadReceipt.ELEMENT, ReadReceipt.NAMESPACE);
        assertEquals("m1", read.getId());
        GroupStatusReceipt status = message.getExtension(GroupStatusReceipt.ELEMENT, GroupStatusReceipt.NAMESPACE);
        // Joining the getters with spaces lets one assertion check all four attributes in order:
        // id, room, userJid, text.
        assertEquals("m2 team@conference.ec1.messenger.example b@ec1.chat.example Read",
                status.getId() + " " + status.getRoom() + " " + status.getUserJid() + " " + status.getText());
        ServerCommandReceipt command = message.getExtension(ServerCommandReceipt.ELEMENT, ServerCommandReceipt.NAMESPACE);
        // The order is action, latest version name, obsolete version name, obsolete version code,
        // matching the attributes update, 2.1, 1.0 and 7.
        assertEquals("update 2.1 1.0 7", command.getActionCommand() + " " + command.getLatest_version() + " "
                + command.getObsolete_version() + " " + command.getObselete_verCode());

        // The requests share the namespaces but are other elements: no receipt is made of them.
        Message requests = parse("<request xmlns='urn:xmpp:read'/><request xmlns='urn:xmpp:groupstatus'/>");
        // instanceof is also false when getExtension returns null, so these checks only require
        // that no receipt object is made from a request.
        assertFalse(requests.getExtension("request", ReadReceipt.NAMESPACE) instanceof ReadReceipt);
        assertFalse(requests.getExtension("request", GroupStatusReceipt.NAMESPACE) instanceof GroupStatusReceipt);
    }

    @Test
    public void managersPassOnlyTheirReceiptAndMessagesKeepNoBodilessChat() throws Exception {
        // The connection is never connected: the managers get their stanzas here only through
        // direct processPacket calls.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("ec1.chat.example").build());
        List<String> read = new ArrayList<>();
        // The listeners record only the id argument, so the lists show exactly which receipts got
        // through.
        ReadReceivedMng.getInstanceFor(connection).addReadReceivedListener((from, to, id, stanza) -> read.add(id));
        List<String> status = new ArrayList<>();
        GroupStatusReceivedMng.getInstanceFor(connection).addGroupStatusReceivedListener(
                (from, to, id, stanza) -> status.add(id));

        // Each of the four messages, the two requests first, goes to both managers.
        for (String element : new String[] {"<request xmlns='urn:xmpp:read'/>", "<request xmlns='urn:xmpp:groupstatus'/>",
                "<read xmlns='urn:xmpp:read' id='r1'/>", "<readstatus xmlns='urn:xmpp:groupstatus' id='g1'/>"}) {
            Message message = parse(element);
            ReadReceivedMng.getInstanceFor(connection).processPacket(message);
            GroupStatusReceivedMng.getInstanceFor(connection).processPacket(message);
        }
        // "[r1] [g1]" means each manager passed only its own receipt and ignored both requests and
        // the other manager's receipt.
        assertEquals("[r1] [g1]", read + " " + status);

        // A chat state alone has no body and is not a message of the chat.
        MessageManager.getInstance().processPacket(PacketParserUtils.parseStanza("<message type='chat' "
                + "from='b@ec1.chat.example/peer' to='a@ec1.chat.example/yellochat'>"
                + "<active xmlns='http://jabber.org/protocol/chatstates'/></message>"));
        // The chat state stanza has no body, so the conversation between these bare JIDs must stay
        // empty.
        assertTrue(MessageManager.getInstance().getMessages("a@ec1.chat.example", "b@ec1.chat.example").isEmpty());
    }

    @Test
    public void serverCommandMessageIsSavedInPrefferences() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        XMPPTCPConnection peer = TestSupport.plainPeer(TestSupport.newPhone());
        Message message = new Message(account);
        // The element is written as raw XML attributes, so the receiving app parses it with its
        // own provider, as in the first test.
        message.addExtension(TestSupport.element("server_command", "urn:xmpp:server_command",
                "action='update' latest_version_name='2.1' obsolete_version_name='1.0' obsolete_version_code='7'"));
        peer.sendStanza(message);
        // The wait is on the action alone; once "update" is saved, the remaining three values are
        // read and checked.
        TestSupport.waitFor("the saved command", () -> "update".equals(
                Prefferences.getSharedPref(RuntimeEnvironment.getApplication()).getActionCommandKey()));
        Prefferences saved = Prefferences.getSharedPref(RuntimeEnvironment.getApplication());
        assertEquals("2.1 1.0 7", saved.getLastVersionKey() + " " + saved.getObsoleteVersionNameKey() + " "
                + saved.getObseleteVerCode());
        peer.disconnect();
    }
}
