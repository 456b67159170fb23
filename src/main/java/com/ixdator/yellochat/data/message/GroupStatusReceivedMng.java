/*
 * Keeps one manager per XMPP connection that watches incoming stanzas in the urn:xmpp:groupstatus
 * namespace and passes each readstatus extension on to the registered ReceiptReceivedListener
 * callbacks. Loading the class hooks connection creation, so each connection created afterwards
 * gets its own manager. That manager advertises the namespace through service discovery and
 * registers itself as a synchronous stanza listener.
 */
package com.ixdator.yellochat.data.message;

import com.ixdator.yellochat.data.message.received.GroupStatusReceipt;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class GroupStatusReceivedMng implements StanzaListener{

    /**
     * Weak keys let a connection be garbage collected along with its manager entry.
     */
    private static Map<XMPPConnection, GroupStatusReceivedMng> instances = Collections.synchronizedMap(new WeakHashMap<XMPPConnection, GroupStatusReceivedMng>());

    private Set<ReceiptReceivedListener> receiptReceivedListener = Collections.synchronizedSet(new HashSet<ReceiptReceivedListener>());

    static {
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(XMPPConnection connection) {
                GroupStatusReceivedMng.getInstanceFor(connection);
            }
        });
    }

    private GroupStatusReceivedMng (XMPPConnection connection){
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        sdm.addFeature("urn:xmpp:groupstatus");

        instances.put(connection,this);

        connection.addSyncStanzaListener(this,new StanzaExtensionFilter("urn:xmpp:groupstatus"));
    }

    /**
     * Synchronized so that two concurrent callers cannot each build a manager, and with it a
     * second stanza listener, for the same connection.
     */
    public static synchronized GroupStatusReceivedMng getInstanceFor(XMPPConnection connection){
        GroupStatusReceivedMng receiptManager = instances.get(connection);
        if (receiptManager == null){
            receiptManager = new GroupStatusReceivedMng(connection);
        }
        return receiptManager;
    }

    public void addGroupStatusReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListener.add(listener);
    }

    public void removeGroupStatusReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListener.remove(listener);
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        // A stanza can pass the namespace filter yet carry a differently named element, in which
        // case it is ignored.
        GroupStatusReceipt readReceipt = packet.getExtension("readstatus", "urn:xmpp:groupstatus");
        if (readReceipt != null){
            // Iterates over an array copy so a listener can add or remove listeners during the
            // callback without breaking the loop.
            for (ReceiptReceivedListener l : receiptReceivedListener.toArray(new ReceiptReceivedListener[0])){
                l.onReceiptReceived(packet.getFrom(), packet.getTo(), readReceipt.getId(), packet);
            }
        }
    }
}
