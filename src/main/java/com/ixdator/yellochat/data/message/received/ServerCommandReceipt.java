/*
 * Holds a server command and version details, serialises them as attributes of one empty element,
 * and rebuilds them through the nested Provider. The Java field names differ from the XML
 * attribute names, so toXML and the Provider must agree on the attribute names.
 */
package com.ixdator.yellochat.data.message.received;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class ServerCommandReceipt implements ExtensionElement {

    public static final String ELEMENT = "server_command";
    public static final String NAMESPACE = "urn:xmpp:server_command";

    private final String action;
    private final String latest_version;
    private final String obsolete_version;
    private final String obselete_verCode;

    /**
     * Arguments map in order to the attributes action, latest_version_name, obsolete_version_name
     * and obsolete_version_code.
     */
    public ServerCommandReceipt(String action, String latest_version, String obsolete_version, String obselete_verCode) {
        this.action = action;
        this.latest_version = latest_version;
        this.obsolete_version = obsolete_version;
        this.obselete_verCode = obselete_verCode;
    }

    public String getActionCommand() {
        return action;
    }

    public String getLatest_version() {
        return latest_version;
    }

    public String getObsolete_version() {
        return obsolete_version;
    }

    public String getObselete_verCode() {
        return obselete_verCode;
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
        // Values are concatenated as they are, so a null field is written as the text null.
        return '<' + ELEMENT + " xmlns='" + NAMESPACE + "' action='" + action + "' latest_version_name='" + latest_version + "' obsolete_version_name='" + obsolete_version + "' obsolete_version_code='" + obselete_verCode + "'/>";
    }

    /**
     * Reads the same four attribute names that toXML writes. An absent attribute gives null from
     * the map, and the matching getter then returns null.
     */
    public static class Provider extends EmbeddedExtensionProvider<ServerCommandReceipt> {
        @Override
        protected ServerCommandReceipt createReturnExtension(String currentElement, String currentNamespace,
                                                             Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            return new ServerCommandReceipt(attributeMap.get("action"), attributeMap.get("latest_version_name"),
                    attributeMap.get("obsolete_version_name"), attributeMap.get("obsolete_version_code"));
        }
    }
}
