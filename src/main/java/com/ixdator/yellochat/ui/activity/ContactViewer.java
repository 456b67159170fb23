/*
 * Shows one room's details, opened through createIntent. onCreate reads the account and the room
 * jid from the intent, fills the avatar, name and jid views, and points the members button at
 * OccupantList for the same room. loadSubject then fills the subject view, either at once from the
 * locally known MultiUserChat or later from a worker thread that posts the server's answer back to
 * the UI thread.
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
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.intent.EntityIntentBuilder;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.utils.StringUtils;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.util.XmppStringUtils;

/**
 * Shows a room of an account: its name, jid and subject, with a way to its members. The subject
 * is the one the joined room sent; when there is none yet it is asked from the room's disco#info.
 */
public class ContactViewer extends ManagedActivity {

    private static final String TAG = ContactViewer.class.getSimpleName();

    private String account;
    private String room;
    private TextView tvSubject;

    /**
     * The user passed here is the room jid; onCreate reads it back with
     * EntityIntentBuilder.getUser.
     */
    public static Intent createIntent(Context context, String account, String user) {
        return new EntityIntentBuilder(context, ContactViewer.class).setAccount(account).setUser(user).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_viewer);

        account = EntityIntentBuilder.getAccount(getIntent());
        // The room travels under the intent's user key, the same key OccupantList reads.
        room = EntityIntentBuilder.getUser(getIntent());

        setUpToolbar(getString(R.string.contact_viewer_title), true);

        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvJid = (TextView) findViewById(R.id.tvJid);
        // Kept in a field because loadSubject and its worker thread write to it after onCreate has
        // returned.
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        Button btnMembers = (Button) findViewById(R.id.btnMembers);

        avatarView.setImageDrawable(AvatarManager.getInstance().getUserAvatar(room));
        // Room names are kept with "_" for spaces, e.g. "my_team@conference..." shows "my team".
        tvName.setText(StringUtils.getStringReplace(XmppStringUtils.parseLocalpart(room), "_", " "));
        tvJid.setText(room);

        btnMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same account and room are passed on, so the member list shows this room's
                // occupants.
                startActivity(OccupantList.createIntent(ContactViewer.this, account, room));
            }
        });

        // Runs last, after tvSubject has been looked up, since loadSubject writes to it.
        loadSubject();
    }

    private void loadSubject() {
        final MultiUserChatManager multiUserChatManager;
        try {
            // MultiUserChatManager is per connection, so the account's connection has to be found
            // first.
            multiUserChatManager = MultiUserChatManager.getInstanceFor(RosterManager.getInstance().getConnection(account));
        } catch (NetworkException e) {
            // Offline: the subject stays empty.
            LogManager.w(TAG, "room info of " + room + ": not connected");
            return;
        }
        MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(room);
        // When StringUtils.isNotNull accepts the local subject, it is shown directly and no
        // request goes to the server.
        if (StringUtils.isNotNull(multiUserChat.getSubject())) {
            tvSubject.setText(multiUserChat.getSubject());
            return;
        }
        // getRoomInfo waits for the server's disco#info reply, so it runs off the UI thread; the
        // view is only touched through runOnUiThread.
        new Thread("Room info " + room) {
            @Override
            public void run() {
                try {
                    final String subject = multiUserChatManager.getRoomInfo(room).getSubject();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSubject.setText(subject);
                        }
                    });
                } catch (SmackException.NoResponseException | SmackException.NotConnectedException
                        | XMPPException.XMPPErrorException e) {
                    // Failures are only logged; the subject view is left as it was.
                    LogManager.e(TAG, "room info of " + room + ": " + e.getMessage());
                }
            }
        }.start();
    }
}
