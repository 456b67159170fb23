/*
 * Fills a chat header with a contact's display name, avatar and a status line. Both updateTitle
 * variants set the name and then call setStatus. Only the first also sets the avatar. setStatus
 * prefers a live chat state. Otherwise it lists the room occupants that groupStatusMember reads,
 * skipping unavailable ones, and falls back to the contact's status mode when that list is empty.
 * The views passed in must contain the name, avatar and status_text ids that are looked up.
 */
package com.ixdator.yellochat.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.xmpp.address.Jid;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.extension.cs.ChatStateManager;
import com.ixdator.yellochat.data.extension.muc.Occupant;
import com.ixdator.yellochat.data.roster.AbstractContact;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.ArrayList;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jxmpp.util.XmppStringUtils;

public class ContactTitleInflater {
    private View contactAvatar;

    /**
     * Used when name and avatar sit in separate views; nameTitle must hold both R.id.name and
     * R.id.status_text, because setStatus searches nameTitle.
     */
    public static void updateTitle(View nameTitle, View avatarTitle, Context context,
                                   AbstractContact abstractContact) {
        TextView nameView = (TextView) nameTitle.findViewById(R.id.name);
        ImageView avatarView = (ImageView) avatarTitle.findViewById(R.id.avatar);
        // The name comes from RosterManager's best contact for this account and user, not from
        // abstractContact itself. It passes through getStringReplace with "_" and " ", then
        // getStringIndexOf with "@", then getStringFormatGroup with ".", in that order.
        String nameOnly = StringUtils.getStringFormatGroup(StringUtils.getStringIndexOf(StringUtils.getStringReplace(RosterManager.getInstance().getBestContact(abstractContact.getAccount(), abstractContact.getUser()).getName(), "_", " "), "@"), ".");
        LogManager.e("ui.helper ContactTitleInflater", "Info Bar Title Chat --- " + nameOnly);
        nameView.setText(nameOnly);
        // Comparing bare addresses ignores resources, so a chat with the user's own account shows
        // the account avatar from AvatarManager instead of the contact's.
        if (Jid.getBareAddress(abstractContact.getUser()).equals(Jid.getBareAddress(abstractContact.getAccount()))) {
            avatarView.setImageDrawable(AvatarManager.getInstance().getAccountAvatar(abstractContact.getAccount()));
        } else {
            avatarView.setImageDrawable(abstractContact.getAvatar());
        }
        setStatus(context, nameTitle, abstractContact);
    }

    /**
     * Variant without an avatar; here the name is read from abstractContact directly, through the
     * same three StringUtils steps.
     */
    public static void updateTitle(View nameTitle, Context context,
                                   AbstractContact abstractContact) {
        TextView nameView = (TextView) nameTitle.findViewById(R.id.name);
        String nameOnly = StringUtils.getStringFormatGroup(StringUtils.getStringIndexOf(StringUtils.getStringReplace(abstractContact.getName(), "_", " "), "@"), ".");
        LogManager.e("ui.helper ContactTitleInflater", "Info Bar updateTitle --- " + nameOnly);
        nameView.setText(nameOnly);
        setStatus(context, nameTitle, abstractContact);
    }

    /**
     * The status line is chosen in priority order: composing, then paused, then the joined
     * occupant names, then the status mode text.
     */
    private static void setStatus(final Context context, View titleView,
                                  AbstractContact abstractContact) {
        StringBuilder sb = new StringBuilder();
        CharSequence statusText = "";
        TextView statusTextView = (TextView) titleView.findViewById(R.id.status_text);
        ChatState chatState = ChatStateManager.getInstance().getChatState(
                abstractContact.getAccount(), abstractContact.getUser());
        if (chatState == ChatState.composing) {
            statusText = context.getString(R.string.chat_state_composing);
        } else if (chatState == ChatState.paused) {
            statusText = context.getString(R.string.chat_state_paused);
        } else {
            // The contact's user is used as the room key, so a contact with no occupant rows gives
            // an empty list and the fallback below applies.
            ArrayList<Occupant> occupants = groupStatusMember(abstractContact.getUser());
            ArrayList<String> name = new ArrayList<>();
            for (int i = 0; i < occupants.size(); i++) {
                LogManager.e("ui.helper ContactTitleInflater", "setStatus 0 " + occupants.get(i).getNickname());
                // Each nickname is resolved through the best contact's getNameIsRoom; a result
                // equal to the account's local part is shown as "You".
                String getNameBuddy = RosterManager.getInstance().getBestContact(abstractContact.getAccount(), abstractContact.getUser()).getNameIsRoom(occupants.get(i).getNickname());
                LogManager.e("ui.helper ContactTitleInflater", "setStatus 1 " + getNameBuddy);
                if (getNameBuddy.equals(XmppStringUtils.parseLocalpart(abstractContact.getAccount()))) {
                    getNameBuddy = "You";
                }
                name.add(getNameBuddy);
            }
            // The separator starts empty and becomes ", " after the first name, so ["alice",
            // "You"] yields "alice, You" with no stray comma.
            String separator = "";
            for (String cn : name) {
                sb.append(separator);
                separator = ", ";
                sb.append(cn);
                LogManager.e("ui.helper ContactTitleInflater", "setStatus 2 " + sb.toString());
            }
            statusText = sb;
            LogManager.e("ui.helper ContactTitleInflater", "setStatus 3 " + statusText.toString());

            // No available members: fall back to the contact's status mode
            if (statusText.toString().isEmpty()) {
                statusText = context.getString(abstractContact.getStatusMode().getStringID());
            }
        }
        LogManager.e("ui.helper ContactTitleInflater", "setStatus 4 " + statusText.toString());
        statusTextView.setText(statusText.toString());
    }

    private static boolean isContactOffline(int statusLevel) {
        return statusLevel == 6;
    }

    /**
     * Returns the occupants of the room named by users, ordered by nick_name case-insensitively
     * and skipping status mode "unavailable". The cursor is closed in finally even if a read
     * throws.
     */
    private static ArrayList<Occupant> groupStatusMember(String users) {
        ArrayList<Occupant> member = new ArrayList<>();
        Cursor cursor = OccupantTable.getInstance().listWhereRoom(users, "nick_name COLLATE NOCASE ASC");
        try {
            if (cursor.moveToFirst()) {
                do {
                    Occupant occupant = new Occupant(OccupantTable.getNickName(cursor));
                    if (!OccupantTable.getStatusMode(cursor).equals("unavailable")) {
                        member.add(occupant);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return member;
    }

}
