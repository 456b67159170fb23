package com.ixdator.yellochat.data.message.received;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP extension element carrying the read status of a message in a group room.
 */
public class GroupStatusReceipt implements ExtensionElement{

    /**
     * Shares its namespace with GroupStatusRequest, so only the element name tells the two apart.
     */
    public static final String ELEMENT = "readstatus";
    public static final String NAMESPACE = "urn:xmpp:groupstatus";

    private final String id;
    private final String room;
    private final String userJid;
    private final String text;

    public GroupStatusReceipt(String id, String room, String userJid, String text) {
        this.id = id;
        this.room = room;
        this.userJid = userJid;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public String getRoom() {
        return room;
    }

    public String getUserJid() {
        return userJid;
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
        // The attribute names here must match the keys the Provider reads back: id, room, userJid
        // and text. The values are escaped, so the Provider reads them back as they were.
        return '<' + ELEMENT + " xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "' room='" + StringUtils.escapeForXML(room)
                + "' userJid='" + StringUtils.escapeForXML(userJid) + "' text='" + StringUtils.escapeForXML(text) + "'/>";
    }

    /**
     * Builds the receipt from the element's attributes alone and ignores any embedded child
     * content.
     */
    public static class Provider extends EmbeddedExtensionProvider<GroupStatusReceipt> {
        @Override
        protected GroupStatusReceipt createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // An attribute missing from the element leaves the matching field null.
            return new GroupStatusReceipt(attributeMap.get("id"), attributeMap.get("room"), attributeMap.get("userJid"), attributeMap.get("text"));
        }
    }
}
