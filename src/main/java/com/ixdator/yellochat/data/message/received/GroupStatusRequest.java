/*
 * Marker extension with no attributes or child content: toXML always yields the same empty request
 * element in the group-status namespace, which GroupStatusReceipt also uses for its readstatus
 * element.
 */
package com.ixdator.yellochat.data.message.received;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * XMPP extension element requesting the group read status of a message.
 */
public class GroupStatusRequest implements ExtensionElement {
    public static final String ELEMENT = "request";
    public static final String NAMESPACE = "urn:xmpp:groupstatus";

    public String getNamespace() {
        return NAMESPACE;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public CharSequence toXML() {
        return '<' + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
    }
}
