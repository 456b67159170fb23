/*
 * Connects the Android account framework to the app. addAccount returns an intent that opens
 * AccountAdd with the framework's response attached. hasFeatures answers true only when no
 * features are asked for, confirmCredentials returns null, and the token, property and
 * credential-update calls throw UnsupportedOperationException. One instance is created lazily over
 * the Application context.
 */
package com.ixdator.yellochat.data.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.ui.activity.AccountAdd;

/**
 * Android's account authenticator for this app's accounts: adding one opens AccountAdd. The
 * app keeps no auth tokens or editable properties.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Created on the first getInstance call, holding the Application context rather than an
     * activity's.
     */
    private static AccountAuthenticator instance;

    public static synchronized AccountAuthenticator getInstance() {
        if (instance == null) {
            instance = new AccountAuthenticator(Application.getInstance());
        }
        return instance;
    }

    private final Context context;

    private AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        Intent intent = new Intent(context, AccountAdd.class);
        // Under this key the Android account framework gives the started activity the response
        // object it uses to return a result to the caller.
        intent.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT instead of account data tells the framework to launch this intent.
        bundle.putParcelable(android.accounts.AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        // Example: an empty features array gives true. Any requested feature, even a single one,
        // gives false.
        result.putBoolean(android.accounts.AccountManager.KEY_BOOLEAN_RESULT, features.length == 0);
        return result;
    }
}
