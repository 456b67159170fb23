package com.ixdator.yellochat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: waiting while the main looper runs, the stand-in server's sign-in (as the
 * registration screens do it, over plain HTTP), an app account, and a plain Smack peer.
 */
public final class TestSupport {

    public static final String API = "https://api1.messenger.example:81/";
    private static final Random RANDOM = new Random();

    private TestSupport() {
    }

    /** A fresh 11-digit phone number, so runs against the same servers never collide. */
    public static String newPhone() {
        return "81" + (100000000 + RANDOM.nextInt(900000000));
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** Runs the main looper for about the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** GET on the stand-in server; answers the body (of any status). */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Asks the stand-in for a code and signs in with it: the "data" block (jid, password, token, newuser). */
    public static JSONObject signIn(String phone) throws Exception {
        get(API + "user/validation?type=phone&typeValue=" + phone);
        String code = new JSONObject(get(API + "stub/code?phone=" + phone)).getString("code");
        return new JSONObject(get(API + "user/authorization?type=phone&typeValue=" + phone
                + "&deviceId=test&code=" + code)).getJSONObject("data");
    }

    /** An SMS-DELIVER PDU (GSM, UCS-2 text) as the radio hands it to SMS_RECEIVED receivers. */
    public static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81); // international or unknown number
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x52, 0x21, 0x61, 0x11, 0, 0, 0}, 0, 7); // time stamp
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /**
     * The FCM token the stand-in holds for the phone (null: no such user), read from the state
     * file it keeps under stubs/with-servers (target/stub-server/state.txt).
     */
    public static String fcmTokenAtStandIn(String phone) {
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stub-server/state.txt"))) {
                String[] f = line.split(" ");
                if (f.length == 4 && f[0].equals("user") && f[1].equals(phone)) {
                    return f[3].equals("-") ? "" : f[3];
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** Signs a new phone in and adds it to the app as the saved account, logged in. */
    public static String newAccount(String phone) throws Exception {
        JSONObject data = signIn(phone);
        AccountManager accounts = AccountManager.getInstance();
        String account = accounts.addAccount(data.getString("jid"), data.getString("password"),
                accounts.getAccountTypes().get(0), false, true, false, data.getInt("newuser") == 1);
        Prefferences prefferences = Prefferences.getSharedPref(RuntimeEnvironment.getApplication());
        prefferences.saveAccountJid(account);
        prefferences.saveTokenKey(data.getString("token"));
        waitFor("login of " + account, () -> accounts.getAccount(account).isAuthenticated());
        return account;
    }

    /** A second user outside the app: signed in at the stand-in, registered and logged in with plain Smack. */
    public static XMPPTCPConnection peer(String phone) throws Exception {
        JSONObject data = signIn(phone);
        String jid = data.getString("jid");
        String domain = jid.substring(jid.indexOf('@') + 1);
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(domain).setHost(domain).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(jid.substring(0, jid.indexOf('@')), data.getString("password"))
                .setResource("peer").build());
        connection.connect();
        org.jivesoftware.smackx.iqregister.AccountManager registration =
                org.jivesoftware.smackx.iqregister.AccountManager.getInstance(connection);
        registration.sensitiveOperationOverInsecureConnection(true);
        registration.createAccount(jid.substring(0, jid.indexOf('@')), data.getString("password"));
        connection.login();
        return connection;
    }

    /** The text of the view with that id in each shown row of the list. */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** An empty element with the given attributes, written as another client would put it on the wire. */
    public static ExtensionElement element(String name, String namespace, String attributes) {
        return new ExtensionElement() {
            @Override
            public String getElementName() {
                return name;
            }

            @Override
            public String getNamespace() {
                return namespace;
            }

            @Override
            public CharSequence toXML() {
                return "<" + name + " xmlns='" + namespace + "' " + attributes + "/>";
            }
        };
    }

    /**
     * Like peer, but without the app's own managers: the app hooks every new Smack connection
     * (XMPPConnectionRegistry), which in one JVM would also make the peer answer, join rooms on
     * invitation and store messages as the app does.
     */
    public static XMPPTCPConnection plainPeer(String phone) throws Exception {
        List<ConnectionCreationListener> app = new ArrayList<>();
        for (ConnectionCreationListener listener : new XMPPConnectionRegistry() {
            Collection<ConnectionCreationListener> all() {
                return getConnectionCreationListeners();
            }
        }.all()) {
            if (listener.getClass().getName().startsWith("com.ixdator.")) {
                app.add(listener);
            }
        }
        app.forEach(XMPPConnectionRegistry::removeConnectionCreationListener);
        try {
            return peer(phone);
        } finally {
            app.forEach(XMPPConnectionRegistry::addConnectionCreationListener);
        }
    }
}
