/*
 * Lists the members of a group conversation, one GroupInfoMessage per row, each with delivered and
 * read status text and the matching dates. For a new row, getView inflates status_info_item and
 * caches its six child views in a Holder set as the view's tag. Recycled rows reuse that Holder.
 * The list passed to the constructor is the only source of data. onChange is empty, so change
 * notices through UpdatableAdapter reload nothing.
 */
package com.ixdator.yellochat.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.GroupInfoMessage;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;

import java.util.ArrayList;

import org.jxmpp.util.XmppStringUtils;

public class GroupMsgStatusAdapter extends BaseAdapter implements UpdatableAdapter {
    private Activity context;
    /**
     * Reassigned on every getView call to the holder of the row being bound; it carries no state
     * between calls.
     */
    private Holder sHolder;
    private String account;
    private String room;

    private ArrayList<GroupInfoMessage> listInfo;

    public GroupMsgStatusAdapter(Activity context, String account, String room, ArrayList<GroupInfoMessage> listInfos) {
        this.context = context;
        this.account = account;
        this.room = room;
        listInfo = listInfos;
    }

    @Override
    public int getCount() {
        return listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            sHolder = new Holder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout parameters on the row's root in the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.status_info_item, null);
            sHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            sHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            sHolder.statusDelivered = (TextView) convertView.findViewById(R.id.tvStatusDeliver);
            sHolder.statusRead = (TextView) convertView.findViewById(R.id.tvStatusRead);
            sHolder.tvDateDelivered = (TextView) convertView.findViewById(R.id.tvDateDelivered);
            sHolder.tvDateRead = (TextView) convertView.findViewById(R.id.tvDateRead);

            convertView.setTag(sHolder);
        } else {
            sHolder = (Holder) convertView.getTag();
        }
        // Rows are filled only while the list has items; otherwise the view is returned as it was
        // inflated or recycled.
        if (listInfo != null && listInfo.size() > 0) {
            LogManager.e("GroupMsgStatusAdapter", "list info size: " + listInfo.size());
            // parseBareJid drops any resource part of the member's JID, so the avatar lookup uses
            // the bare user@domain address.
            sHolder.avatarView.setImageDrawable(AvatarManager.getInstance().getUserAvatarForContactList(XmppStringUtils.parseBareJid(listInfo.get(position).getJid())));
            sHolder.nameView.setText(listInfo.get(position).getNickname());
            LogManager.e("GroupMsgStatusAdapter", "nickname: " + listInfo.get(position).getNickname());
            sHolder.statusDelivered.setText(listInfo.get(position).getmsgDelivered());
            sHolder.statusRead.setText(listInfo.get(position).getmsgRead());
            sHolder.tvDateDelivered.setText(listInfo.get(position).getDateD());
            sHolder.tvDateRead.setText(listInfo.get(position).getDateR());
        }
        return convertView;
    }


    @Override
    public void onChange() {

    }

    /**
     * Caches the child views of a row, found once when the row is inflated.
     */
    class Holder {
        ImageView avatarView = null;
        TextView nameView = null;
        TextView statusDelivered = null;
        TextView statusRead = null;
        TextView tvDateDelivered = null;
        TextView tvDateRead = null;
    }
}
