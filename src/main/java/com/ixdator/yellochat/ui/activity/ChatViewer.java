/*
 * ChatViewer shows one conversation, taken from the account and user extras, and sends text or
 * stickers into it. onResume opens the chat, marks it visible, listens to MessageManager and
 * clears its notification, and onPause undoes the visibility and listening. Every change to the
 * chat reaches onChatChanged, which redraws through update(); update() loads MessageManager's list
 * into MessageAdapter and marks it read. The room flag, fixed once in onCreate, changes several
 * things: the members menu, the long click to read status, whether typing sends chat states, and
 * whether own messages show read or sent.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.cs.ChatStateManager;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.intent.EntityIntentBuilder;
import com.ixdator.yellochat.data.message.MessageItem;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.message.OnChatChangedListener;
import com.ixdator.yellochat.data.notification.NotificationManager;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.helper.ContactTitleInflater;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.chatstates.ChatState;

import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.utils.KeyClickListener;
import github.ankushsachdeva.emojicon.utils.OnClickInterfaceListener;
import github.ankushsachdeva.emojicon.utils.SchemeUri;
import github.ankushsachdeva.emojicon.utils.StickerImageLoader;

/**
 * The chat with one contact or room: its messages, a text field, and the sticker picker. While in
 * front the chat is the visible one, so its received messages are answered as read.
 */
public class ChatViewer extends ManagedActivity implements OnChatChangedListener, KeyClickListener,
        OnClickInterfaceListener {

    private static final String LOG_TAG = ChatViewer.class.getSimpleName();


    /**
     * Read from the launching intent in onCreate and used to pick the chat in every
     * MessageManager, ChatStateManager and NotificationManager call.
     */
    private String account;
    private String user;
    /**
     * Set once in onCreate and not recomputed while the screen lives.
     */
    private boolean room;

    private View titleView;
    private EditText inputView;
    private MessageAdapter messageAdapter;
    /**
     * Null until the sticker button is first pressed, so onPause checks it before dismissing.
     */
    private EmojiconsPopup emojiconsPopup;

    /**
     * Puts account and user into the intent so that onCreate can read them back through the
     * EntityIntentBuilder getters.
     */
    public static Intent createSpecificChatIntent(Context context, String account, String user) {
        return new EntityIntentBuilder(context, ChatViewer.class).setAccount(account).setUser(user).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_viewer);

        account = EntityIntentBuilder.getAccount(getIntent());
        user = EntityIntentBuilder.getUser(getIntent());
        room = MUCManager.getInstance().hasRoom(account, user);
        LogManager.i(LOG_TAG, "chat " + account + " with " + user + " room: " + room);

        setUpToolbar(null, true);
        // The toolbar's own title is hidden because titleView shows the contact's title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = findViewById(R.id.chat_title);

        ListView listView = (ListView) findViewById(R.id.chat_list);
        messageAdapter = new MessageAdapter();
        listView.setAdapter(messageAdapter);
        // Returning false leaves the long click unhandled, so incoming and one-to-one messages get
        // no action.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MessageItem messageItem = (MessageItem) messageAdapter.getItem(position);
                // Only our own room messages have read status rows.
                if (!room || messageItem.isIncoming()) {
                    return false;
                }
                startActivity(createGroupMsgStatusIntent(messageItem));
                return true;
            }
        });

        inputView = (EditText) findViewById(R.id.chat_input);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rooms get no chat states.
                if (!room) {
                    // Runs after every edit, so the state is composing while any text remains and
                    // becomes active once the field is emptied, including when sendText clears it.
                    ChatStateManager.getInstance().updateChatState(account, user,
                            s.length() > 0 ? ChatState.composing : ChatState.active);
                }
            }
        });

        findViewById(R.id.chat_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.chat_sticker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickers();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openChat and setChatVisible come before update(), which marks the shown messages read,
        // and the listener is added so later changes redraw the screen.
        MessageManager.getInstance().openChat(account, user);
        MessageManager.getInstance().setChatVisible(true);
        MessageManager.getInstance().addOnChatChangedListener(this);
        NotificationManager.getInstance().removeMessageNotification(account, user);
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, the chat is no longer marked visible and no longer redrawn, so messages that
        // arrive while paused are not marked read until the next onResume.
        MessageManager.getInstance().setChatVisible(false);
        MessageManager.getInstance().removeOnChatChangedListener(this);
        if (emojiconsPopup != null && emojiconsPopup.isShowing()) {
            emojiconsPopup.dismiss();
        }
        // Paused is sent only when unsent text is left in the field, since an empty field already
        // reported active.
        if (!room && inputView.getText().length() > 0) {
            ChatStateManager.getInstance().updateChatState(account, user, ChatState.paused);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a room gets the members item; true still lets the menu be shown for one-to-one
        // chats.
        if (room) {
            getMenuInflater().inflate(R.menu.chat_viewer, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_members) {
            startActivity(OccupantList.createIntent(this, account, user));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the title and the messages; the shown messages are then read.
     */
    private void update() {
        ContactTitleInflater.updateTitle(titleView, titleView, this,
                RosterManager.getInstance().getBestContact(account, user));
        // The adapter keeps the list it is given and redraws, so each update shows
        // MessageManager's current list for this chat.
        messageAdapter.setMessages(MessageManager.getInstance().getMessages(account, user));
        MessageManager.getInstance().markRead(account, user);
    }

    @Override
    public void onChatChanged(String user, String account, boolean isNetStateChanged) {
        // Changes for other chats are ignored; isNetStateChanged plays no part in the check.
        if (this.account.equals(account) && this.user.equals(user)) {
            update();
        }
    }

    private void sendText() {
        // Trimming means "  hi " is sent as "hi", while a field of only spaces sends nothing and
        // keeps its text.
        String text = inputView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        MessageManager.getInstance().sendMessage(account, user, text);
        // Clearing the field fires afterTextChanged, which for a one-to-one chat sets the state
        // back to active.
        inputView.setText("");
    }

    private void toggleStickers() {
        if (emojiconsPopup == null) {
            // Built once with the root view to anchor it and this activity as the listener for
            // both sticker clicks and the store buttons.
            emojiconsPopup = new EmojiconsPopup(findViewById(R.id.chat_root), this, account, this);
            emojiconsPopup.setOnStickerClickedListener(this);
        }
        if (emojiconsPopup.isShowing()) {
            emojiconsPopup.dismiss();
        } else {
            emojiconsPopup.showAtBottom();
        }
    }

    /**
     * A sticker picked in the popup: its uri is sent as the message body.
     */
    @Override
    public void keyClickedIndex(String index) {
        LogManager.i(LOG_TAG, "sticker " + index);
        // The same string comes back later as a message body, where SchemeUri.getStickerUri in
        // getView recognises it and draws a sticker.
        MessageManager.getInstance().sendMessage(account, user, index);
    }

    @Override
    public void onClickStore() {
        // The shop opens with a literal "type" extra of "stickers".
        Intent intent = new Intent(this, StickerShop.class);
        intent.putExtra("type", "stickers");
        startActivity(intent);
    }

    @Override
    public void onClickMySticker() {
        Intent intent = MyStickers.createIntent(this);
        intent.putExtra("type", "stickers");
        startActivity(intent);
    }

    /**
     * The extras GroupMsgStatus reads; a text message has no file.
     */
    private Intent createGroupMsgStatusIntent(MessageItem messageItem) {
        Intent intent = new Intent(this, GroupMsgStatus.class);
        intent.putExtra("account", account);
        intent.putExtra("user", user);
        intent.putExtra("msg_id", messageItem.getPacketId());
        intent.putExtra("msg_value", messageItem.getText());
        return intent;
    }

    /**
     * Feeds the ListView from the list passed to setMessages; each row is a bubble aligned by
     * direction, holding either text or a sticker, plus a status line.
     */
    private class MessageAdapter extends BaseAdapter {

        /**
         * Empty at first, so the list has no rows until the first update().
         */
        private List<MessageItem> messages = new ArrayList<>();
        private final StickerImageLoader stickerImageLoader = new StickerImageLoader(ChatViewer.this);

        void setMessages(List<MessageItem> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids follow list order and are not tied to a message.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so each visibility below is set in both branches; otherwise a
            // reused row would keep the sender or sticker of the message it showed before.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ChatViewer.this).inflate(R.layout.chat_viewer_message, parent, false);
            }
            MessageItem messageItem = messages.get(position);

            LinearLayout bubble = (LinearLayout) view.findViewById(R.id.message_bubble);
            TextView senderView = (TextView) view.findViewById(R.id.message_sender);
            TextView textView = (TextView) view.findViewById(R.id.message_text);
            ImageView stickerView = (ImageView) view.findViewById(R.id.message_sticker);
            TextView statusView = (TextView) view.findViewById(R.id.message_status);

            ((LinearLayout) view).setGravity(messageItem.isIncoming() ? Gravity.LEFT : Gravity.RIGHT);
            bubble.setBackground(ContextCompat.getDrawable(ChatViewer.this, messageItem.isIncoming()
                    ? R.drawable.chat_bubble_incoming : R.drawable.chat_bubble_outgoing));

            // In a room the sender's nickname is shown above each received message.
            if (messageItem.isIncoming() && messageItem.getResource() != null) {
                senderView.setVisibility(View.VISIBLE);
                // The name is looked up for the message's resource and underscores become spaces,
                // so a stored "john_doe" shows as "john doe".
                senderView.setText(StringUtils.getStringReplace(RosterManager.getInstance()
                        .getBestContact(account, user).getNameIsRoom(messageItem.getResource()), "_", " "));
            } else {
                senderView.setVisibility(View.GONE);
            }

            // A non-null uri means the body is a sticker; with sticker_id=12 and item_id=5 the
            // local name built below is "12/5".
            Uri stickerUri = SchemeUri.getStickerUri(messageItem.getText());
            if (stickerUri != null) {
                textView.setVisibility(View.GONE);
                stickerView.setVisibility(View.VISIBLE);
                // The local name is the one the sticker packs are unpacked to: pack id / item id.
                stickerImageLoader.displayImage(stickerUri.getQueryParameter("thumb_url"),
                        stickerUri.getQueryParameter("sticker_id") + "/" + stickerUri.getQueryParameter("item_id"),
                        stickerView, 3);
            } else {
                stickerView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(messageItem.getText());
            }

            // Every row shows its time; only own one-to-one messages add the read or sent label,
            // because in a room the per-reader status is on the long-click screen.
            String status = StringUtils.getSmartTimeText(ChatViewer.this, messageItem.getTimestamp());
            if (!messageItem.isIncoming() && !room) {
                status += " " + getString(messageItem.isRead() ? R.string.label_read : R.string.chat_message_sent);
            }
            statusView.setText(status);
            return view;
        }
    }
}
