/*
 * Runs phone registration through AccountAdd and its Verification fragment under Robolectric. It
 * reads issued codes from the stub service at TestSupport.API and watches the chat connection
 * through ConnectionThread's log. The first test replays the launcher's registration intent: a
 * typed code after the countdown, the account viewer, login, one in-band registration and the FCM
 * token reaching the service. It then does a second sign-in whose code arrives in a broadcast SMS.
 * The second test checks that empty, wrong and expired codes add no account. READ_PHONE_STATE is
 * granted before each test.
 */
package com.ixdator.yellochat.ui.fragment;

import static android.os.Looper.getMainLooper;
import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.connection.ConnectionThread;
import com.ixdator.yellochat.ui.activity.AccountAdd;
import com.ixdator.yellochat.ui.activity.AccountViewer;
import com.ixdator.yellochat.ui.activity.ContactList;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration by phone (AccountAdd hosting Verification) against the stand-in and prosody: the
 * launcher's way in, the code typed and by SMS, a second sign-in, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    /**
     * Appended to the full phone number to form the account JID the tests expect.
     */
    private static final String DOMAIN = "@ec1.chat.example";
    /**
     * Typed into the form and later read back on AccountViewer.
     */
    private static final String NAME = "Budi Santoso";

    @Before
    public void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void launcherRegistersByTypedCodeThenSignsInAgainBySms() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Prefferences.getSharedPref(app).setTokenFcmKey("fcm-at-registration"); // as Firebase stored it
        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        // With no account saved, setup makes the launcher start registration; that intent is taken
        // here and replayed into AccountAdd.
        Intent registration = shadowOf(launcher.get()).getNextStartedActivity();
        // The launcher is torn down so it does not run alongside the activities built below.
        launcher.pause().stop().destroy();

        String number = TestSupport.newPhone();
        String phone = "62" + number; // no SIM: the country code of Constants.MCC_DEFAULT (510)
        String account = phone + DOMAIN;
        ActivityController<AccountAdd> first = Robolectric.buildActivity(AccountAdd.class, registration).setup();
        assertEquals("62", text(first.get(), R.id.edCountryCode));
        View verification = requestCode(first.get(), number);
        assertEquals("+" + phone, text(verification, R.id.tvNoTlp));

        // The countdown runs out, the code field shows, the user types the code from the SMS.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Idling the main looper for 61 seconds runs the countdown past its end, which reveals the
        // code field.
        assertEquals(View.VISIBLE, verification.findViewById(R.id.llValidationCode).getVisibility());
        ((EditText) verification.findViewById(R.id.edValCode)).setText(issued(phone).getString("code"));
        // The typed code was read from the stub service for this phone; pressing send verifies it
        // and then opens AccountViewer.
        verification.findViewById(R.id.btnSendValidation).performClick();
        // startedBy waits for the next started activity and asserts it is AccountViewer.
        Intent viewer = startedBy(first.get());

        Prefferences saved = Prefferences.getSharedPref(app);
        assertEquals(account, saved.getAccountJid());
        // Kept to check that the second sign-in issues a different token.
        String token = saved.getTokenKey();
        assertFalse(token.isEmpty());
        // AccountAdd hands the new account back to its caller through the result intent, using the
        // AccountManager name and type keys.
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());
        Intent result = shadowOf(first.get()).getResultIntent();
        assertEquals(account, result.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("com.ixdator.yellochat", result.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE));
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // The viewer is built from the captured intent, as the system would start it.
        Activity shown = Robolectric.buildActivity(AccountViewer.class, viewer).setup().get();
        assertEquals(account, text(shown, R.id.tvJid));
        assertEquals(NAME, text(shown, R.id.tvFullname));
        assertEquals("+" + phone, text(shown, R.id.tvPhone));
        shown.findViewById(R.id.btnContinue).performClick();
        assertEquals(ContactList.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // Continue leads on to the chat login, which runs asynchronously, hence the wait.
        waitFor("login of " + account, () -> AccountManager.getInstance().getAccount(account).isAuthenticated());
        // Counts log lines ending in "egistered " plus the JID, a suffix that matches both
        // "Registered" and "registered"; one so far.
        assertEquals(1, registrations(account));
        // The FCM token saved before registration must reach the stub service for this phone.
        waitFor("FCM token at the stand-in", () -> "fcm-at-registration".equals(TestSupport.fcmTokenAtStandIn(phone)));

        // Second sign-in of the same phone; the code arrives by SMS from the stand-in's sender.
        ActivityController<AccountAdd> second = Robolectric.buildActivity(AccountAdd.class).setup();
        verification = requestCode(second.get(), number);
        // The stub service reports the SMS it sends for this phone: its sender, its text and the
        // code inside it.
        JSONObject sms = issued(phone);
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // smsPdu encodes the sender and text as one PDU in the 3gpp format named in the next
        // extra.
        received.putExtra("pdus", new Object[]{TestSupport.smsPdu(sms.getString("sender"), sms.getString("sms"))});
        received.putExtra("format", "3gpp");
        // The app's SMS receiver takes the code from this broadcast, and Verification fills the
        // field, locks it and submits, as the checks below show.
        app.sendBroadcast(received);
        startedBy(second.get());
        EditText code = (EditText) verification.findViewById(R.id.edValCode);
        assertEquals(sms.getString("code"), code.getText().toString());
        assertFalse(code.isEnabled());
        assertEquals(account, Prefferences.getSharedPref(app).getAccountJid());
        // A new sign-in issues a new token for the same JID.
        assertNotEquals(token, Prefferences.getSharedPref(app).getTokenKey());
        second.pause().stop().destroy();
        waitFor("login again", () -> AccountManager.getInstance().getAccount(account).isAuthenticated());
        assertEquals("newuser 0: no in-band registration", 1, registrations(account));
    }

    /**
     * After each failure the screen stays on Verification: no account, no saved JID, no next
     * screen and the activity still open.
     */
    @Test
    public void emptyWrongAndExpiredCodesAddNoAccount() throws Exception {
        String number = TestSupport.newPhone();
        String phone = "62" + number;
        AccountAdd add = Robolectric.buildActivity(AccountAdd.class).setup().get();
        View verification = requestCode(add, number);
        EditText code = (EditText) verification.findViewById(R.id.edValCode);
        View send = verification.findViewById(R.id.btnSendValidation);

        // An empty code is answered with a toast rather than the error dialog.
        send.performClick();
        assertEquals(add.getString(R.string.label_validation_not_empty), ShadowToast.getTextOfLatestToast());

        code.setText("WRONG1");
        send.performClick();
        assertEquals("Wrong validation code", errorShown());

        // Asks the stub service to expire this phone's code, so even the correct code is rejected.
        TestSupport.get(TestSupport.API + "stub/expire?phone=" + phone);
        code.setText(issued(phone).getString("code"));
        send.performClick();
        assertEquals("Validasi code expired", errorShown());

        assertFalse(AccountManager.getInstance().getAccounts().contains(phone + DOMAIN));
        assertEquals("", Prefferences.getSharedPref(add).getAccountJid());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertFalse(add.isFinishing());
    }

    /** Types the number and the name, presses Next and answers Verification's view once it is shown. */
    private static View requestCode(AccountAdd add, String number) {
        ((EditText) add.findViewById(R.id.edPhone)).setText(number);
        ((EditText) add.findViewById(R.id.edFullname)).setText(NAME);
        // Verification appears in its container only after the code request succeeds, so the wait
        // checks both the fragment and its view.
        add.findViewById(R.id.btnNext).performClick();
        waitFor("Verification", () -> add.getFragmentManager().findFragmentById(R.id.verificationContainer) != null
                && add.getFragmentManager().findFragmentById(R.id.verificationContainer).getView() != null);
        assertEquals(View.GONE, add.findViewById(R.id.llForm).getVisibility());
        return add.getFragmentManager().findFragmentById(R.id.verificationContainer).getView();
    }

    /**
     * Reads, as JSON, the stub service's record of what was issued for this phone.
     */
    private static JSONObject issued(String phone) throws Exception {
        return new JSONObject(TestSupport.get(TestSupport.API + "stub/code?phone=" + phone));
    }

    private static Intent startedBy(Activity activity) {
        // peek leaves the intent queued, so getNextStartedActivity can take it once the wait ends.
        waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountViewer.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for ErrorAlertDialog (not the progress dialog), answers its message and closes it. */
    private static String errorShown() {
        // A one-slot array lets the lambda, which can capture only effectively final locals, hand
        // the dialog out.
        Dialog[] error = new Dialog[1];
        waitFor("error dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly; if several
                // match, the last in the list wins.
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                    error[0] = dialog;
                }
            }
            return error[0] != null;
        });
        String message = shadowOf((AlertDialog) error[0]).getMessage().toString();
        // Dismissed so the next errorShown call does not find the same dialog still showing.
        error[0].dismiss();
        return message;
    }

    /** In-band registrations (or attempts) ConnectionThread logged for the account. */
    private static long registrations(String account) {
        // ShadowLog keeps Log calls in memory by tag, so the count covers everything
        // ConnectionThread logged during the test.
        return ShadowLog.getLogsForTag(ConnectionThread.class.getName()).stream()
                .filter(log -> log.msg.endsWith("egistered " + account)).count();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
