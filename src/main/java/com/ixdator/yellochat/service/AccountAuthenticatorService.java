/*
 * Bound service that exposes AccountAuthenticator's binder to the Android account framework.
 */
package com.ixdator.yellochat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdator.yellochat.data.account.AccountAuthenticator;

/**
 * The Service that returns {@link AccountAuthenticator}'s interface.
 */
public class AccountAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Only the authenticator action gets a binder; any other action leaves ret null, and a
        // null from onBind refuses the bind.
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = AccountAuthenticator.getInstance().getIBinder();

        return ret;
    }

}
