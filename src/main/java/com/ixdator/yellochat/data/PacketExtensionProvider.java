/*
 * Parses an element from an XmlPullParser into Smack's PacketExtension, not the local abstract
 * class.
 */
package com.ixdator.yellochat.data;

import org.xmlpull.v1.XmlPullParser;

public interface PacketExtensionProvider {

    public org.jivesoftware.smack.packet.PacketExtension parseExtension(XmlPullParser parser)
            throws Exception;
}
