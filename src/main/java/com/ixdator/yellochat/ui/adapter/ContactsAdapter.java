/*
 * Feeds a list widget with the roster contacts of one account. getView reuses the
 * ContactListItemViewHolder cached on a recycled row, then fills in the name, the status text and,
 * when the avatar setting is on, the contact's avatar. The name is passed through
 * StringUtils.getStringReplace with "_" and " ", then through getStringIndexOf with "@". Tapping
 * an avatar opens a viewer for group rooms and an editor for other contacts. onChange loads a
 * fresh roster list for the stored account and asks the widget to redraw.
 */
package com.ixdator.yellochat.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.SettingsManager;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.activity.ContactEditor;
import com.ixdator.yellochat.ui.activity.ContactViewer;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter implements UpdatableAdapter {
    private final LayoutInflater layoutInflater;
    private Activity activity;
    /**
     * Read by every getView call and by the click listeners. onChange replaces the reference
     * instead of editing the list, so the constructor's list is no longer used after the first
     * reload.
     */
    private ArrayList<RosterContact> arrayList;

    /**
     * The account whose contacts this adapter reloads in onChange.
     */
    private String getBundleAccount;

    public ContactsAdapter(Activity activity, ArrayList<RosterContact> arrayList, String account) {
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.arrayList = arrayList;
        this.getBundleAccount = account;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a reload that reorders contacts gives a row a different id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ContactListItemViewHolder sHolder;

        // The holder is kept on the view's tag, so a recycled row skips the child-view lookups
        // done when it was built.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.contact_list_item, parent, false);
            sHolder = new ContactListItemViewHolder(view);
            view.setTag(sHolder);
        } else {
            view = convertView;
            sHolder = (ContactListItemViewHolder) view.getTag();
        }

        String name = StringUtils.getStringIndexOf(StringUtils.getStringReplace(arrayList.get(position).getName(), "_", " "), "@");
        sHolder.name.setText(name);

        // Set on every bind because this adapter never shows the right-side text of the layout.
        sHolder.smallRightText.setVisibility(View.GONE);

        final String statusText = arrayList.get(position).getStatusText();

        sHolder.secondLineMessage.setText(statusText);

        // Read on every bind, so a changed setting shows once the rows are redrawn.
        if (SettingsManager.contactsShowAvatars()) {
            sHolder.avatar.setVisibility(View.VISIBLE);
            sHolder.avatar.setImageDrawable(AvatarManager.getInstance().getUserAvatar(arrayList.get(position).getUser()));
        } else {
            sHolder.avatar.setVisibility(View.GONE);
        }

        // The listener reads arrayList when tapped, not when bound, so it sees whatever list
        // onChange last installed.
        sHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick(arrayList.get(position).getAccount(), arrayList.get(position).getUser());
            }
        });

        return view;
    }

    /**
     * Rooms known to MUCManager for this account go to ContactViewer; every other user goes to
     * ContactEditor.
     */
    private void onAvatarClick(String account, String user) {
        Intent intent;
        if (MUCManager.getInstance().hasRoom(account, user)) {
            intent = ContactViewer.createIntent(activity, account, user);
        } else {
            intent = ContactEditor.createIntent(activity, account, user);
        }
        activity.startActivity(intent);
    }

    /**
     * The new list is installed before notifyDataSetChanged so that getCount and getView use it
     * during the redraw. The loop only logs each contact's name and user.
     */
    @Override
    public void onChange() {
        LogManager.e("ContactsAdapter", "getBundleAccount: " + getBundleAccount);
        arrayList = RosterTable.getInstance().rosterContactsArray(getBundleAccount);
        for (int i = 0; i < arrayList.size(); i++) {
            LogManager.e("ContactAdapter", "rosterContactsArray: " + arrayList.get(i).getName() + " user: " + arrayList.get(i).getUser());
        }
        LogManager.e("ContactAdapter", "size: " + arrayList.size());
        notifyDataSetChanged();
    }

}
