/*
 * ContactEditor shows one contact of the given account and renames it. onCreate fills the avatar,
 * the jid and, from the RosterTable row, the name and status. rename checks the name, gets the
 * account's Smack roster, then on a worker thread sets the entry's name on the server and writes
 * the local row through writeName. The result comes back to the main thread as a toast, and the
 * screen closes only on success.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.intent.EntityIntentBuilder;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.utils.StringUtils;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

/**
 * Shows one contact of an account (avatar, jid, name, status) and renames it in the account's
 * roster on the server and in RosterTable.
 */
public class ContactEditor extends ManagedActivity {

    private static final String TAG = ContactEditor.class.getSimpleName();

    private String account;
    /**
     * The contact's jid; it selects the roster entry, the RosterTable row and the avatar.
     */
    private String user;
    private EditText edName;

    public static Intent createIntent(Context context, String account, String user) {
        return new EntityIntentBuilder(context, ContactEditor.class).setAccount(account).setUser(user).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_editor);

        account = EntityIntentBuilder.getAccount(getIntent());
        user = EntityIntentBuilder.getUser(getIntent());

        setUpToolbar(getString(R.string.contact_editor_title), true);

        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        TextView tvJid = (TextView) findViewById(R.id.tvJid);
        TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
        edName = (EditText) findViewById(R.id.edName);
        Button btnSave = (Button) findViewById(R.id.btnSave);

        // The avatar is looked up by the contact's jid alone.
        avatarView.setImageDrawable(AvatarManager.getInstance().getUserAvatar(user));
        tvJid.setText(user);

        // The name and status shown are the ones RosterTable holds for this account.
        Cursor cursor = RosterTable.getInstance().list(account, user);
        // The cursor is closed in finally even if reading fails; with no row the name stays empty
        // and the status keeps its layout text.
        try {
            if (cursor.moveToFirst()) {
                edName.setText(RosterTable.getNickName(cursor));
                tvStatus.setText(RosterTable.getStatus(cursor));
            }
        } finally {
            cursor.close();
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is passed on, so a name of only spaces reaches rename as empty
                // and is rejected there.
                rename(edName.getText().toString().trim());
            }
        });
    }

    /**
     * The server's roster push may reach Smack after the entry already holds the new name, and
     * then no roster listener hears of it: the row is written here as createContact writes one.
     */
    private void writeName(String name) {
        RosterContact contact = new RosterContact(account, user, name);
        // The new row also carries the contact's current status and avatar bytes, so writing the
        // name does not leave those fields blank.
        contact.setStatus(RosterManager.getInstance().getStatusMode(account, user),
                RosterManager.getInstance().getStatusText(account, user));
        contact.setAvatarByte(AvatarManager.getInstance().getAvatarBytes(user));
        RosterManager.getInstance().writeContact(account, contact);
    }

    private void rename(final String name) {
        // A name that StringUtils.isNull rejects stops here with a toast, before any network work.
        if (StringUtils.isNull(name)) {
            Toast.makeText(this, getString(R.string.contact_editor_empty_name), Toast.LENGTH_SHORT).show();
            return;
        }
        final Roster roster;
        try {
            // When getting the connection throws NetworkException, the error goes to
            // Application.onError and nothing is sent.
            roster = Roster.getInstanceFor(RosterManager.getInstance().getConnection(account));
        } catch (NetworkException e) {
            Application.getInstance().onError(e);
            return;
        }
        // RosterEntry.setName waits for the server's answer, so it runs off the main thread.
        new Thread("Rename " + user + " for account " + account) {
            @Override
            public void run() {
                RosterEntry entry = roster.getEntry(user);
                int result;
                // A jid missing from the account's roster cannot be renamed, so no request is
                // made.
                if (entry == null) {
                    result = R.string.contact_editor_not_in_roster;
                } else {
                    try {
                        // setName comes first, so the local row is written only after the server
                        // call returns without throwing.
                        entry.setName(name);
                        writeName(name);
                        result = R.string.contact_editor_saved;
                        LogManager.i(TAG, "renamed " + user + " to " + name);
                    } catch (SmackException.NotConnectedException | SmackException.NoResponseException
                            | XMPPException.XMPPErrorException e) {
                        LogManager.e(TAG, "rename " + user + " failed: " + e.getMessage());
                        // All three failures give the same not-connected message, and the local
                        // row keeps the old name.
                        result = R.string.NOT_CONNECTED;
                    }
                }
                // The result is copied into a final local so the Runnable posted to the main
                // thread can read it.
                final int message = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContactEditor.this, getString(message), Toast.LENGTH_SHORT).show();
                        // Only success closes the screen, so after a failure the typed name stays
                        // for another try.
                        if (message == R.string.contact_editor_saved) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
