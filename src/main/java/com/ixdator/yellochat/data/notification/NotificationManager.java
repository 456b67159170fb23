/*
 * Counts unread items per chat in a map keyed by an "account/user" tag and shows one status bar
 * notification per tag, with the launcher badge set to the sum of all counts. notify raises the
 * tag's count under the map's lock, then posts the notification outside it.
 * removeMessageNotification drops the tag, cancels its notification and updates the badge. Message
 * arrivals and subscription requests for the same account and user share a tag, so they add to one
 * notification and one count.
 */
package com.ixdator.yellochat.data.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.github.arturogutierrez.BadgesNotSupportedException;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.widget.BadgesWidget;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One status bar notification per chat (account and user) for unread messages and subscription
 * requests; the launcher badge shows how many there are in all.
 */
public class NotificationManager {

    private static final String LOG_TAG = NotificationManager.class.getSimpleName();

    private static final String CHANNEL_ID = "messages";

    /**
     * Every notification uses this id and only the tag tells chats apart, so a new notify with the
     * same tag replaces that chat's notification, and cancel(tag, id) removes only that one.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final NotificationManager instance = new NotificationManager();

    public static NotificationManager getInstance() {
        return instance;
    }

    /**
     * Unread count by notification tag (account/user).
     */
    private final Map<String, Integer> unread;

    private NotificationManager() {
        // Guarded by itself. getTotal reads it, so it must only be called while holding this lock.
        unread = new HashMap<>();
    }

    /**
     * A message arrived in a chat that is not shown.
     */
    public void onMessageNotification(String account, String user, String text) {
        // A null text still counts as one unread item; it is just shown as empty.
        notify(account, user, text == null ? "" : text);
    }

    /**
     * The user asks to see the account's presence and waits for an answer.
     */
    public void onSubscriptionNotification(String account, String user) {
        notify(account, user, Application.getInstance().getString(R.string.roster_subscription_request));
    }

    public void removeMessageNotification(String account, String user) {
        final String tag = getTag(account, user);
        final int total;
        synchronized (unread) {
            // A tag with no count means nothing was posted for this chat, so there is nothing to
            // cancel and the badge stays as it is.
            if (unread.remove(tag) == null) {
                return;
            }
            // The total is taken inside the lock so the badge matches the map as it stands after
            // the removal, e.g. counts {a/b: 3, a/c: 2} minus a/b give 2.
            total = getTotal();
        }
        NotificationManagerCompat.from(Application.getInstance()).cancel(tag, NOTIFICATION_ID);
        LogManager.i(LOG_TAG, "removed notification " + tag);
        updateBadge(total);
    }

    private void notify(String account, String user, String text) {
        final Context context = Application.getInstance();
        final String tag = getTag(account, user);
        final int count;
        final int total;
        synchronized (unread) {
            Integer old = unread.get(tag);
            // The first message in a chat gives 1 and each further one adds 1, e.g. a third
            // message finds 2 and stores 3, which becomes the notification's number.
            count = old == null ? 1 : old + 1;
            unread.put(tag, count);
            total = getTotal();
        }
        // From Android O on, a notification needs an existing channel. Creating one that already
        // exists is allowed, so this runs on every notify.
        createChannel(context);

        Intent intent = ChatViewer.createSpecificChatIntent(context, account, user);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tag's hash is the request code, so chats get separate PendingIntents.
        // FLAG_UPDATE_CURRENT refreshes the intent that a chat already has.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String name = RosterManager.getInstance().getBestContact(account, user).getName();
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_roster_notification)
                .setContentTitle(StringUtils.getStringIndexOf(StringUtils.getStringReplace(name, "_", " "), "@"))
                .setContentText(text)
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, notification);
        LogManager.i(LOG_TAG, "notification " + tag + " count " + count);
        updateBadge(total);
    }

    private static String getTag(String account, String user) {
        return account + "/" + user;
    }

    private int getTotal() {
        // Sum over all chats, e.g. {a/b: 2, a/c: 3} gives 5.
        int total = 0;
        for (Integer count : unread.values()) {
            total += count;
        }
        return total;
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager manager = (android.app.NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.roster_notification_channel),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static void updateBadge(int total) {
        try {
            // A total of 0 clears the badge. A launcher without badge support only logs a warning,
            // so notifying still works there.
            if (total > 0) {
                BadgesWidget.setBadge(Application.getInstance(), total);
            } else {
                BadgesWidget.removeBadge(Application.getInstance());
            }
        } catch (BadgesNotSupportedException e) {
            LogManager.w(LOG_TAG, "launcher badge not supported: " + e.getMessage());
        }
    }
}
