package com.ixdator.yellochat.data.extension.vcard;

import com.ixdator.yellochat.data.BaseUIListener;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Told the outcome of a vCard request for a user of an account.
 */
public interface OnVCardListener extends BaseUIListener {

    void onVCardReceived(String account, String bareAddress, VCard vCard);

    void onVCardFailed(String account, String bareAddress);
}
