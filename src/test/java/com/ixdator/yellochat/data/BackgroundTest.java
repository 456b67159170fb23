/*
 * Drives the app while it is in the background against the test server, with a second user on a
 * plain Smack connection as the other side. One test has the peer send a chat message while the
 * launcher is stopped and checks the notification and the badge. It then opens the chat from the
 * notification's saved intent and checks that both are cleared and that a further message adds
 * nothing. The other test makes the two users subscribe to each other, fires the alarm the stopped
 * launcher scheduled, and watches the peer's roster as the account goes extended away and then
 * back to available once the launcher starts again. Each test creates new users from random phone
 * numbers.
 */
package com.ixdator.yellochat.data;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.github.arturogutierrez.Badges;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.roster.PresenceManager;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.receiver.GoXaReceiver;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ContactList;

import java.util.Collections;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** What happens while the app is in the background: notifications with the badge, and extended away. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void messageToTheBackgroundedAppShowsANotificationAndBadgeUntilTheChatOpens() throws Exception {
        // The account is signed in and logged in before the peer exists, so the messages below
        // have a logged-in receiver.
        String account = TestSupport.newAccount(TestSupport.newPhone());
        // plainPeer keeps the app's connection listeners off this connection, so the app's
        // managers in this JVM do not also store or answer the peer's messages.
        XMPPTCPConnection b = TestSupport.plainPeer(TestSupport.newPhone());
        String user = XmppStringUtils.parseBareJid(b.getUser());
        // Setting up, pausing and stopping the launcher puts the app in the background before the
        // first message arrives.
        Robolectric.buildActivity(ContactList.class).setup().pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        b.sendStanza(message(account, "hello A"));
        // waitFor keeps running the main looper, so work the app posts there on receipt gets to
        // run; exactly one notification is expected.
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title and the text are joined with ": ", so a peer whose bare JID is b@host must
        // give "b: hello A".
        assertEquals(XmppStringUtils.parseLocalpart(user) + ": hello A", shadowOf(notification).getContentTitle()
                + ": " + shadowOf(notification).getContentText());
        assertEquals(1, Badges.getBadge(app));

        // A taps it: the chat opens, the notification and the badge go; a message to the open chat adds none.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // filterEquals compares action, data, type, class, package and categories but not extras,
        // so the tap must lead to the same chat intent the app builds for this account and user.
        assertTrue(ChatViewer.createSpecificChatIntent(app, account, user).filterEquals(tapped));
        Robolectric.buildActivity(ChatViewer.class, tapped).setup();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, Badges.getBadge(app));
        b.sendStanza(message(account, "still there?"));
        // A count of 2 shows the second message has been handled before the test checks that no
        // notification was added for the open chat.
        waitFor("the second message", () -> MessageManager.getInstance().getMessages(account, user).size() == 2);
        assertEquals(0, shadowOf(notifications).size());
        b.disconnect();
    }

    @Test
    public void backgroundedAppGoesExtendedAwayForItsContactsAndIsAvailableBackInFront() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        XMPPTCPConnection b = TestSupport.plainPeer(TestSupport.newPhone());
        String user = XmppStringUtils.parseBareJid(b.getUser());
        Roster bRoster = Roster.getInstanceFor(b);
        bRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // The account adds the peer and asks for its presence, and the peer sends its own
        // subscribe, so presence flows both ways; accept_all above makes the peer's roster answer
        // the account's request on its own.
        RosterManager.getInstance().createContact(account, user, "B", Collections.singletonList(""));
        PresenceManager.getInstance().requestSubscription(account, user);
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(account);
        b.sendStanza(subscribe);
        // The account being seen as available by the peer is the baseline the later mode checks
        // compare against.
        waitFor("B sees A", () -> bRoster.getPresence(account).isAvailable());

        // The controller is kept so the same launcher can be started again later.
        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup().pause().stop();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(GoXaReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm targets GoXaReceiver and lies in the future, so the test fires its
        // PendingIntent directly instead of waiting for it.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        alarm.operation.send();
        waitFor("A extended away for B", () -> bRoster.getPresence(account).getMode() == Presence.Mode.xa);

        // Starting the launcher again must cancel the pending alarm and bring the account back to
        // available for the peer.
        launcher.start();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        waitFor("A available for B", () -> bRoster.getPresence(account).getMode() == Presence.Mode.available);
        b.disconnect();
    }

    /**
     * Builds a chat-type message with a body, addressed to the account's bare JID.
     */
    private static Message message(String to, String body) {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        return message;
    }
}
