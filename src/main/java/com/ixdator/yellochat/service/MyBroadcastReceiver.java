package com.ixdator.yellochat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdator.yellochat.data.LogManager;

/**
 * Told by SyncManager when the contact sync has ended (ACTION_LOADING); runs the callback given
 * by the screen that registered it, e.g. to end its progress and refresh the contact list.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_LOADING = "com.ixdator.yellochat.intent.loading";
    private static final String TAG = MyBroadcastReceiver.class.getSimpleName();

    private Runnable onDone;

    public MyBroadcastReceiver() {
    }

    public MyBroadcastReceiver(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.i(TAG, "onReceive: " + intent.getAction());
        if (ACTION_LOADING.equals(intent.getAction()) && onDone != null) {
            onDone.run();
        } else if (ACTION_LOADING.equals(intent.getAction()) && intent.getComponent() != null) {
            // SyncManager names this class, and a broadcast naming a class reaches only the one the
            // manifest declares: it is passed on to the receivers the screens registered.
            context.sendBroadcast(new Intent(ACTION_LOADING).setPackage(context.getPackageName()));
        }
    }
}
