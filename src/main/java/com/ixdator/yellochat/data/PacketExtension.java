package com.ixdator.yellochat.data;

/**
 * Base for custom XMPP extension sub-packets. The element name and namespace identify the element
 * whose inner content toXML renders.
 */
public abstract class PacketExtension {

    /**
     * Retrieves the XML element name of the extension sub-packet.
     *
     * @return the XML element name of the packet extension.
     */
    public abstract String getElementName();

    /**
     * Retrieves the XML namespace of the extension sub-packet.
     *
     * @return the XML namespace of the packet extension.
     */
    public abstract String getNamespace();

    /**
     * Retrieves the XML representation of the XMPP packet extension.
     * <p>
     * <p/>
     * Note: Do not include an outer element in the returned value. An example
     * return value would be "<instructions>Take this job and...</instructions>"
     *
     * @return the packet extension as XML.
     */
    public abstract String toXML();
}
