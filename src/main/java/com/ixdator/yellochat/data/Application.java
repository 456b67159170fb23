/*
 * Process-wide entry point: the constructor and onCreate publish the singleton that
 * DatabaseManager, SettingsManager and AccountManager reach through getInstance. onCreate then
 * creates singletons in a fixed order, registers stanza parsers and reconnects accounts. A counter
 * of started activities turns lifecycle callbacks into foreground and background transitions: the
 * background one arms a one-shot alarm, and the foreground one cancels it and restores
 * availability. Errors from any thread reach the user as long toasts posted through a handler on
 * the main looper.
 */
package com.ixdator.yellochat.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.extension.cs.ChatStateManager;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.message.GroupMessageStatusTable;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.message.received.GroupStatusReceipt;
import com.ixdator.yellochat.data.message.received.ReadReceipt;
import com.ixdator.yellochat.data.message.received.ServerCommandReceipt;
import com.ixdator.yellochat.data.notification.NotificationManager;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.PresenceManager;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.receiver.GoXaReceiver;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The app's Application. onCreate registers every table and manager before any database or
 * connection is opened, registers the XMPP extension providers and reconnects saved accounts.
 * When the last activity stops, GoXaReceiver is scheduled; when one starts again the accounts
 * are available again.
 */
public class Application extends android.app.Application {

    /**
     * Time in the background before the accounts go extended away.
     */
    private static final long GO_XA_DELAY = 60 * 1000;

    /**
     * Loaded by name so that their static blocks hook every new connection.
     */
    private static final String[] CONNECTION_MANAGERS = {
            "com.ixdator.yellochat.data.message.ReadReceivedMng",
            "com.ixdator.yellochat.data.message.GroupStatusReceivedMng"
    };

    /**
     * Set in both the constructor and onCreate, so getInstance is non-null as early as possible.
     */
    private static Application instance;

    /**
     * Bound to the main looper in onCreate. runOnUiThread and onError post through it, so they
     * need onCreate to have run first.
     */
    private Handler handler;

    /**
     * Number of activities between onStart and onStop. Only its changes from 0 to 1 and from 1 to
     * 0 trigger any work.
     */
    private int startedActivities;

    public static Application getInstance() {
        return instance;
    }

    public Application() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The main looper, not the calling thread's, so runnables posted from connection threads
        // still run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        startedActivities = 0;

        // Tables first: they must be registered before the database is first opened.
        RosterTable.getInstance();
        OccupantTable.getInstance();
        GroupMessageStatusTable.getInstance();

        // Managers come after the tables. Each getInstance result is discarded, so the calls only
        // create the singletons here on the main thread.
        RosterManager.getInstance();
        PresenceManager.getInstance();
        MessageManager.getInstance();
        MUCManager.getInstance();
        ChatStateManager.getInstance();
        NotificationManager.getInstance();
        AvatarManager.getInstance();

        // Lets incoming stanzas carrying these element and namespace pairs be parsed into the
        // receipt classes. This is done before AccountManager.onLoad below starts any connection.
        ProviderManager.addExtensionProvider(GroupStatusReceipt.ELEMENT, GroupStatusReceipt.NAMESPACE,
                new GroupStatusReceipt.Provider());
        ProviderManager.addExtensionProvider(ServerCommandReceipt.ELEMENT, ServerCommandReceipt.NAMESPACE,
                new ServerCommandReceipt.Provider());
        ProviderManager.addExtensionProvider(ReadReceipt.ELEMENT, ReadReceipt.NAMESPACE,
                new ReadReceipt.Provider());

        // Class.forName initializes each class. A missing one is logged and skipped, so start-up
        // goes on and the rest still load.
        for (String className : CONNECTION_MANAGERS) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                LogManager.e(this, "Not loaded " + className + ": " + e.getMessage());
            }
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Starts are counted rather than resumes. When the app switches activities, the
                // new one starts before the old one stops, so the count stays above zero and no
                // background transition fires.
                startedActivities++;
                if (startedActivities == 1) {
                    onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Example: with one activity open the count is 1. Pressing Home drops it to 0 and
                // arms the alarm, and reopening raises it to 1 and cancels it.
                if (startedActivities == 0) {
                    onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Runs last, so reconnecting accounts find the providers, tables and managers already set
        // up.
        AccountManager.getInstance().onLoad();
    }

    /**
     * Built each time from request code 0 and the same intent, so the PendingIntent used in
     * onForeground matches the one armed in onBackground. FLAG_IMMUTABLE exists only from API 23,
     * hence the version check.
     */
    private PendingIntent getGoXaIntent() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, 0, GoXaReceiver.createIntent(this), flags);
    }

    private void onBackground() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set replaces any alarm with a matching PendingIntent, so repeated backgrounding keeps a
        // single alarm. It fires GO_XA_DELAY (60 000 ms) after the latest stop, and RTC_WAKEUP
        // wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + GO_XA_DELAY, getGoXaIntent());
    }

    private void onForeground() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first stops a pending alarm from firing later. setAvailable then resends
        // presence for accounts that are no longer in the available mode.
        alarmManager.cancel(getGoXaIntent());
        AccountManager.getInstance().setAvailable();
    }

    /**
     * Runs the runnable on the main thread.
     */
    public void runOnUiThread(Runnable runnable) {
        // The runnable is queued, not run inline, even when the caller is already on the main
        // thread.
        handler.post(runnable);
    }

    /**
     * Shows the error text to the user; may be called from any thread.
     */
    public void onError(final int errorResourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // errorResourceId is a string resource id, resolved by this Toast.makeText
                // overload.
                Toast.makeText(Application.this, errorResourceId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onError(NetworkException networkException) {
        // The text is resolved for the log on the caller's thread, while the toast itself is shown
        // on the main thread.
        LogManager.w(this, "Network error: " + getString(networkException.getResourceId()));
        onError(networkException.getResourceId());
    }
}
