/*
 * Robolectric tests that start the app's entry points the way Android or a caller would, then
 * check what each hands back. The authenticator test binds AccountAuthenticatorService, grants the
 * account manager permission and calls addAccount through the binder's AIDL interface, catching
 * the reply in a response stub. The token test starts MyFirebaseInstanceIDService twice: first to
 * see the token stored in preferences, then, after TestSupport makes an account, to see the token
 * sent to the server for that phone. The two screen tests build LoginEmail and ContactList with
 * setup() and inspect their views.
 */
package com.ixdator.yellochat.service;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountAuthenticator;
import com.ixdator.yellochat.ui.activity.AccountAdd;
import com.ixdator.yellochat.ui.activity.ContactList;
import com.ixdator.yellochat.ui.activity.LoginEmail;
import com.ixdator.yellochat.ui.fragment.CallListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Entry points that Android or their callers start: the account authenticator service, the
 * Firebase token service, LoginEmail and the launcher's first tab (CallListFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Test
    public void authenticatorServiceAddsAccountsThroughAccountAdd() throws Exception {
        // onBind with the authenticator action must return the binder of the AccountAuthenticator
        // singleton, so calls on the binder reach that same instance.
        IBinder binder = Robolectric.buildService(AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT));
        assertSame(AccountAuthenticator.getInstance().getIBinder(), binder);

        // The caller is Android's account manager, which holds this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // One-slot array so the anonymous response stub can pass the result Bundle out; if
        // onResult is never called it stays null and reading KEY_INTENT below fails.
        Bundle[] answer = new Bundle[1];
        // Arguments are the response, the account type, no auth token type, no required features
        // and empty options.
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // Any error reported by the authenticator fails the test with its message.
                fail(message);
            }
        }, "com.ixdator.yellochat", null, new String[0], new Bundle());
        // The answer holds an intent rather than an account: the caller is asked to start
        // AccountAdd, and the intent must carry the response so AccountAdd can report back.
        Intent intent = answer[0].getParcelable(android.accounts.AccountManager.KEY_INTENT);
        assertEquals(AccountAdd.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra(android.accounts.AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
    }

    @Test
    public void tokenRefreshStoresTheTokenAndSendsItForTheSavedAccount() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The token is read first so the value the service stores can be compared with it.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent event = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);

        // Flags 0 and start id 1; the second start below uses start id 2.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertEquals(token, Prefferences.getSharedPref(app).getTokenFcmKey());

        // newAccount returns a JID; its local part is the phone the server keys the FCM token by.
        String phone = XmppStringUtils.parseLocalpart(TestSupport.newAccount(TestSupport.newPhone()));
        // Empty before the second start, so the later match shows that this start sent the token.
        assertEquals("", TestSupport.fcmTokenAtStandIn(phone));
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 2);
        // The send is asynchronous, so the test polls rather than asserting at once.
        waitFor("the token at the stand-in", () -> token.equals(TestSupport.fcmTokenAtStandIn(phone)));
    }

    @Test
    public void loginEmailShowsItsToolbarTitledRegister() {
        // setup() runs create, start, resume and visible, so the toolbar is inflated and installed
        // as the support action bar.
        LoginEmail screen = Robolectric.buildActivity(LoginEmail.class).setup().get();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar_default);
        assertEquals(screen.getString(R.string.title_register), screen.getTitle().toString());
        assertEquals(screen.getString(R.string.title_register), toolbar.getTitle().toString());
        assertNotNull(screen.getSupportActionBar());
        assertNotNull(toolbar.getNavigationIcon());
    }

    @Test
    public void launcherFirstTabShowsCallList() throws Exception {
        // The account exists before the launcher is built, as it would for a signed-in user.
        TestSupport.newAccount(TestSupport.newPhone());
        ContactList launcher = Robolectric.buildActivity(ContactList.class).setup().get();
        TabLayout.Tab first = ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(0);
        assertEquals(launcher.getString(R.string.contact_list_tab_calls), first.getText().toString());
        // Selecting the tab and idling lets the pager attach and show the first page.
        first.select();
        TestSupport.idle(100);
        Fragment shown = null; // the pager's current page is the one visible to the user
        // Every fragment is scanned and the last one whose user-visible hint is set is kept.
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            shown = fragment.getUserVisibleHint() ? fragment : shown;
        }
        assertTrue(shown instanceof CallListFragment);
        // With no calls, the call list's first child of its root view is the empty label.
        TextView label = (TextView) ((ViewGroup) shown.getView()).getChildAt(0);
        assertEquals(launcher.getString(R.string.label_no_calls), label.getText().toString());
    }
}
