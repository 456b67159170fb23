/*
 * Attaches read-receipt handling to XMPP connections, one manager per connection. The static block
 * creates a manager for each new connection; the constructor advertises the read feature through
 * service discovery, records itself in the shared map and subscribes to stanzas with that
 * extension. Each matching stanza is passed to every registered listener with its sender,
 * recipient, receipt id and the stanza itself.
 */
package com.ixdator.yellochat.data.message;

import com.ixdator.yellochat.data.message.Listener.ReadReceiptReceivedListener;
import com.ixdator.yellochat.data.message.received.ReadReceipt;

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

public class ReadReceivedMng implements StanzaListener {

    /**
     * Weak keys let a manager be released along with its connection once nothing else references
     * that connection.
     */
    private static Map<XMPPConnection, ReadReceivedMng> instances = Collections
            .synchronizedMap(new WeakHashMap<XMPPConnection, ReadReceivedMng>());

    // 返回指定connection的ReceiptManager
    public static synchronized ReadReceivedMng getInstanceFor(XMPPConnection connection) {
        ReadReceivedMng receiptManager = instances.get(connection);

        if (receiptManager == null) {
            // No put is needed here because the constructor stores itself in instances, so later
            // calls for this connection return this same manager.
            receiptManager = new ReadReceivedMng(connection);
        }
        return receiptManager;
    }

    private Set<ReadReceiptReceivedListener> receiptReceivedListeners = Collections
            .synchronizedSet(new HashSet<ReadReceiptReceivedListener>());

    private ReadReceivedMng(XMPPConnection connection) {
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager
                .getInstanceFor(connection);
        sdm.addFeature("urn:xmpp:read");
        instances.put(connection, this);
        connection.addSyncStanzaListener(this, new StanzaExtensionFilter(
                "urn:xmpp:read"));
    }

    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        ReadReceipt rec = packet.getExtension("read",
                "urn:xmpp:read");
        // A stanza whose read extension cannot be read as a ReadReceipt yields null and is
        // ignored.
        if (rec != null) {
            // Iterating over an array copy lets a listener add or remove listeners during its
            // callback without breaking this loop.
            for (ReadReceiptReceivedListener listener : receiptReceivedListeners.toArray(new ReadReceiptReceivedListener[0])) {
                listener.onReadReceiptReceived(packet.getFrom(),
                        packet.getTo(), rec.getId(), packet);
            }
        }
    }

    public void addReadReceivedListener(
            ReadReceiptReceivedListener mListener) {
        receiptReceivedListeners.add(mListener);
    }

    public void removeReadReceivedListener(
            ReadReceiptReceivedListener mListener) {
        receiptReceivedListeners.remove(mListener);
    }


    static {
        // Runs once when the class loads, so only connections created afterwards get a manager
        // automatically; earlier ones need an explicit getInstanceFor call.
        XMPPConnectionRegistry
                .addConnectionCreationListener(new ConnectionCreationListener() {
                    public void connectionCreated(XMPPConnection connection) {
                        getInstanceFor(connection);
                    }
                });
    }
}
