/*
 * Reads the account, the new-account flag, the full name and the phone from the starting intent
 * and shows them with the account's avatar. The welcome line is shown only when the flag is set.
 * The continue button opens ContactList and closes this screen.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;

/**
 * Shows an account: its jid, the full name and the phone it was registered with, and leads on to
 * the contact list.
 */
public class AccountViewer extends ManagedActivity {

    /**
     * Each extra key carries the class name as its prefix, so it does not clash with other
     * screens' extras.
     */
    private static final String EXTRA_ACCOUNT = "com.ixdator.yellochat.ui.activity.AccountViewer.ACCOUNT";
    private static final String EXTRA_NEW_ACCOUNT = "com.ixdator.yellochat.ui.activity.AccountViewer.NEW_ACCOUNT";
    private static final String EXTRA_FULLNAME = "com.ixdator.yellochat.ui.activity.AccountViewer.FULLNAME";
    private static final String EXTRA_PHONE = "com.ixdator.yellochat.ui.activity.AccountViewer.PHONE";


    /**
     * newAccount is true right after registration, and the screen then greets the new account.
     */
    public static Intent CreateAccountVerificationIntent(Context context, String account, boolean newAccount,
                                                         String fullname, String phone) {
        // An extra passed as null arrives as null; onCreate then shows an empty phone and an empty
        // name.
        Intent intent = new Intent(context, AccountViewer.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_NEW_ACCOUNT, newAccount);
        intent.putExtra(EXTRA_FULLNAME, fullname);
        intent.putExtra(EXTRA_PHONE, phone);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_viewer);

        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // An intent without the flag is treated as an existing account, so no welcome is shown.
        boolean newAccount = getIntent().getBooleanExtra(EXTRA_NEW_ACCOUNT, false);
        String fullname = getIntent().getStringExtra(EXTRA_FULLNAME);
        String phone = getIntent().getStringExtra(EXTRA_PHONE);

        setUpToolbar(getString(R.string.account_viewer_title), false);

        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        TextView tvWelcome = (TextView) findViewById(R.id.tvWelcome);
        TextView tvJid = (TextView) findViewById(R.id.tvJid);
        TextView tvFullname = (TextView) findViewById(R.id.tvFullname);
        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        Button btnContinue = (Button) findViewById(R.id.btnContinue);

        // The avatar is the account's own avatar from AvatarManager, not a contact's.
        avatarView.setImageDrawable(AvatarManager.getInstance().getAccountAvatar(account));
        tvWelcome.setVisibility(newAccount ? View.VISIBLE : View.GONE);
        tvJid.setText(account);
        tvFullname.setText(fullname);
        // Stored without "+", shown with it, as Verification shows it.
        tvPhone.setText(phone != null ? "+" + phone : "");

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ContactList.createIntent(AccountViewer.this);
                // CLEAR_TOP removes the screens above an existing ContactList in the task, and
                // NEW_TASK lets it start in its own task when needed. finish then drops this
                // screen, so back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
