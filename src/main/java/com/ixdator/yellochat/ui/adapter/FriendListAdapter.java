package com.ixdator.yellochat.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.model.RosterFriendList;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Friends to invite into a new room, one check box (checkInvite) per row. The list, the chosen
 * users and the member rows are the caller's own collections: ticking a box puts the row's
 * "UserId" into the chosen users, unticking removes it, so the caller reads the choice from its
 * map.
 */
public class FriendListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<RosterFriendList> friends;
    private final HashMap<String, String> users;
    private final ArrayList<HashMap<String, String>> members;

    public FriendListAdapter(Activity activity, ArrayList<RosterFriendList> friends,
                             HashMap<String, String> users, ArrayList<HashMap<String, String>> members) {
        this.activity = activity;
        this.friends = friends;
        this.users = users;
        this.members = members;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.friend_list_item, parent, false);
        } else {
            view = convertView;
        }

        final RosterFriendList friend = friends.get(position);
        final String userId = members.get(position).get("UserId");

        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView statusView = (TextView) view.findViewById(R.id.status);
        CheckBox checkInvite = (CheckBox) view.findViewById(R.id.checkInvite);

        String nickName = friend.nickName != null && friend.nickName.length() > 0 ? friend.nickName : friend.user;
        nameView.setText(StringUtils.getStringIndexOf(StringUtils.getStringReplace(nickName, "_", " "), "@"));
        statusView.setText(friend.status != null ? friend.status : "");
        avatarView.setImageDrawable(AvatarManager.getInstance().getUserAvatarForContactList(friend.user));

        // The listener is removed before the state of a recycled row is set, so binding does not
        // change the choice.
        checkInvite.setOnCheckedChangeListener(null);
        checkInvite.setChecked(users.containsKey(userId));
        checkInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    users.put(userId, userId);
                } else {
                    users.remove(userId);
                }
                LogManager.i("FriendListAdapter", "invite " + userId + " : " + isChecked);
            }
        });

        return view;
    }
}
