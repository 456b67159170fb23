/*
 * Stateless marker extension that serialises to an empty request element in the read namespace;
 * instances carry no data, so any two produce identical XML.
 */
package com.ixdator.yellochat.data.message.received;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ReadRequest implements ExtensionElement{

    public static final String ELEMENT = "request";
    public static final String NAMESPACE = "urn:xmpp:read";

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String toXML() {
        return '<' + ELEMENT + " xmlns='" + NAMESPACE +  "'/>";
    }

}
