package com.ixdator.yellochat.data.extension.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.util.XmppStringUtils;

/**
 * Avatars from the vCard photo of a user (bare jid); users without one get the placeholder.
 * The account's own vCard is loaded when it logs in, contacts' vCards by RosterManager.
 */
public class AvatarManager {

    private static final String LOG_TAG = AvatarManager.class.getSimpleName();

    private static final AvatarManager instance = new AvatarManager();

    public static AvatarManager getInstance() {
        return instance;
    }

    static {
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                connection.addConnectionListener(new AbstractConnectionListener() {
                    @Override
                    public void authenticated(final XMPPConnection connection, boolean resumed) {
                        final String account = XmppStringUtils.parseBareJid(connection.getUser());
                        new Thread("Avatar of account " + account) {
                            @Override
                            public void run() {
                                instance.loadAvatar(connection, account);
                            }
                        }.start();
                    }
                });
            }
        });
    }

    /**
     * Decoded vCard photos by bare jid. Users whose vCard has no photo are not in it.
     */
    private final Map<String, Bitmap> bitmaps;

    private final Map<String, byte[]> avatars;

    private AvatarManager() {
        bitmaps = new ConcurrentHashMap<>();
        avatars = new ConcurrentHashMap<>();
    }

    /**
     * Loads the user's vCard through the connection (waiting for the answer) and keeps its photo.
     * Returns the photo, or null when the user has no vCard photo or the request failed.
     */
    public byte[] loadAvatar(XMPPConnection connection, String user) {
        final String bareJid = XmppStringUtils.parseBareJid(user);
        try {
            VCard vCard = VCardManager.getInstanceFor(connection).loadVCard(bareJid);
            setAvatar(bareJid, vCard.getAvatar());
        } catch (XMPPException.XMPPErrorException e) {
            // item-not-found: the user has never stored a vCard.
            LogManager.i(LOG_TAG, "no vCard for " + bareJid + ": " + e.getXMPPError().getCondition());
            setAvatar(bareJid, null);
        } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
            LogManager.w(LOG_TAG, "vCard of " + bareJid + " not loaded: " + e.getMessage());
        }
        return avatars.get(bareJid);
    }

    private void setAvatar(String bareJid, byte[] bytes) {
        Bitmap bitmap = bytes == null || bytes.length == 0 ? null
                : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            avatars.remove(bareJid);
            bitmaps.remove(bareJid);
        } else {
            avatars.put(bareJid, bytes);
            bitmaps.put(bareJid, bitmap);
        }
        LogManager.i(LOG_TAG, "avatar of " + bareJid + ": " + (bitmap != null));
    }

    /**
     * The known vCard photo of the user, or null.
     */
    public byte[] getAvatarBytes(String user) {
        return avatars.get(XmppStringUtils.parseBareJid(user));
    }

    public Drawable getUserAvatar(String user) {
        return getDrawable(user);
    }

    public Drawable getUserAvatarForContactList(String user) {
        return getDrawable(user);
    }

    public Drawable getAccountAvatar(String account) {
        return getDrawable(account);
    }

    private Drawable getDrawable(String user) {
        Application application = Application.getInstance();
        Bitmap bitmap = user == null ? null : bitmaps.get(XmppStringUtils.parseBareJid(user));
        if (bitmap != null) {
            return new BitmapDrawable(application.getResources(), bitmap);
        }
        return ContextCompat.getDrawable(application, R.drawable.avatar_placeholder);
    }
}
