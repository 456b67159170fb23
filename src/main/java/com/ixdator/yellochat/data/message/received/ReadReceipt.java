package com.ixdator.yellochat.data.message.received;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP extension element telling the sender that the chat message with this id has been read.
 */
public class ReadReceipt implements ExtensionElement {

    /**
     * Shares its namespace with ReadRequest, so only the element name tells the two apart.
     */
    public static final String ELEMENT = "read";
    public static final String NAMESPACE = "urn:xmpp:read";

    private final String id;

    public ReadReceipt(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML() {
        // The attribute name must match the key the Provider reads back; the value is escaped.
        return '<' + ELEMENT + " xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "'/>";
    }

    /**
     * Builds the receipt from the id attribute alone; a missing attribute leaves the id null.
     */
    public static class Provider extends EmbeddedExtensionProvider<ReadReceipt> {
        @Override
        protected ReadReceipt createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            return new ReadReceipt(attributeMap.get("id"));
        }
    }
}
