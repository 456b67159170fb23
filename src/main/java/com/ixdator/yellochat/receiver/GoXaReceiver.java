/*
 * Broadcast receiver that, for every broadcast it receives, calls goXa on the object returned by
 * AccountManager.getInstance(); createIntent builds an explicit intent aimed at this receiver.
 */
package com.ixdator.yellochat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdator.yellochat.data.account.AccountManager;

public class GoXaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AccountManager.getInstance().goXa();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, GoXaReceiver.class);
    }
}
