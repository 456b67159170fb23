/*
 * Lists the occupants of one chat room for one account, read from the occupant table. onChange
 * rebuilds the in-memory occupant list from a cursor ordered by nickname. It skips rows whose
 * status is unavailable and turns the stored role names and numeric affiliation codes into enum
 * values, then asks the view to redraw. getCount, getItem and getView all read that list, so the
 * adapter shows nothing until onChange has run at least once. Each row shows an avatar, an
 * affiliation badge, a display name from the roster and the status text, and tapping the avatar
 * opens the contact editor for that occupant's JID.
 */
package com.ixdator.yellochat.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.xmpp.muc.Affiliation;
import com.ixdator.xmpp.muc.Role;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.extension.muc.Occupant;
import com.ixdator.yellochat.data.roster.AbstractContact;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.activity.ContactEditor;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.jxmpp.util.XmppStringUtils;

public class OccupantListAdapter extends BaseAdapter implements UpdatableAdapter {
    private final Activity activity;
    /**
     * Rows now on screen; onChange rebuilds this list in place, and getView positions index into
     * it.
     */
    private ArrayList<Occupant> occupants;
    private ArrayList<Occupant> occupantsUpdate;
    private final String account;
    /**
     * Starts as the account string; getView replaces it with the account's bare JID so it can
     * match an occupant's nickname and label that row as You.
     */
    private String accoun;
    private final String room;

    private ArrayList<Map<String, String>> arrayListCursor = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> arrayListServer = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> arrayListValue   = new ArrayList<Map<String, String>>();

    private Map<String, String> hashItem   = null;
    private Map<String, String> hashItemServer   = null;

    public OccupantListAdapter(Activity activity, String account, String room) {
        this.activity = activity;
        this.account = account;
        this.room = room;

        this.occupants = new ArrayList<>();
        this.occupantsUpdate = new ArrayList<>();

        this.accoun = account;
    }

    /**
     * Clears the list first, so a room with no rows, or only unavailable ones, leaves the list
     * empty and the view blank.
     */
    public void onChange() {
        occupants.clear() ;

        // The sort ignores case, so for example 'bob' comes before 'Carol', although a plain
        // ordering would put uppercase letters first.
        Cursor cursor = OccupantTable.getInstance().listWhereRoom(room, "nick_name COLLATE NOCASE ASC");

        try {
            // moveToFirst returns false on an empty result, so the do-while body never runs when
            // there are no rows.
            if (cursor.moveToFirst()) {
                do {
                    Occupant occupant = new Occupant(OccupantTable.getNickName(cursor));

                    LogManager.e("OccupantListAdapter", "getAffiliation: "+OccupantTable.getAffiliation(cursor));
                    LogManager.e("OccupantListAdapter", "getRole: "+OccupantTable.getRole(cursor));

                    // Offline occupants are left out entirely; only rows with any other status get
                    // a JID and are added to the list.
                    if (!OccupantTable.getStatusMode(cursor).equals("unavailable")) {
                        occupant.setJid(OccupantTable.getUser(cursor));

                        // Only moderator and participant are recognised; any other role string
                        // leaves the role unset, and getView then styles the row as a visitor.
                        if(OccupantTable.getRole(cursor).equals(Role.moderator.name())){
                            LogManager.e("OccupantListAdapter", "Role moderator : "+ OccupantTable.getRole(cursor));
                            occupant.setRole(Role.moderator);
                        }
                        else if(OccupantTable.getRole(cursor).equals(Role.participant.name())){
                            LogManager.e("OccupantListAdapter", "Role participant : "+ OccupantTable.getRole(cursor));
                            occupant.setRole(Role.participant);
                        }


                        // Affiliation is stored as a numeric string: 3 maps to owner, 2 to admin
                        // and 1 to member; any other value leaves it unset, and getView falls back
                        // to badge level 1.
                        if(OccupantTable.getAffiliation(cursor).equals("3")){
                            LogManager.e("OccupantListAdapter", "Affiliation owner : "+OccupantTable.getAffiliation(cursor));
                            occupant.setAffiliation(Affiliation.owner);
                        }
                        else if(OccupantTable.getAffiliation(cursor).equals("2")){
                            LogManager.e("OccupantListAdapter", "Affiliation admin : "+OccupantTable.getAffiliation(cursor));
                            occupant.setAffiliation(Affiliation.admin);
                        }
                        else if(OccupantTable.getAffiliation(cursor).equals("1")){
                            LogManager.e("OccupantListAdapter", "Affiliation member : "+OccupantTable.getAffiliation(cursor));
                            occupant.setAffiliation(Affiliation.member);
                        }

                        occupant.setStatusText(OccupantTable.getStatus(cursor));
                        occupants.add(occupant);
                        LogManager.e("OccupantListAdapter", "getNickname : " +occupant.getNickname()+" getJid : "+occupant.getJid() );
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if a getter throws partway through the
            // rows.
            cursor.close();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return occupants.size();
    }

    @Override
    public Object getItem(int position) {
        return occupants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever onChange reorders or drops rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Recycled rows are reused as they are; a new row is inflated against the parent without
        // being attached, which keeps the parent's layout params.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.occupant_list_item, parent, false);
        } else {
            view = convertView;
        }

        final Occupant occupant = (Occupant) getItem(position);

        final ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        // A new listener is set on every bind, so a recycled row opens the occupant now at this
        // position and not the one it showed before.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.e(this, "avatarView getNickname : "+ occupant.getNickname());

                String jid = occupant.getJid();
                LogManager.e(this, "avatarView jid : "+ jid);
                // An occupant with an empty JID opens nothing.
                if (!jid.isEmpty() && !jid.equals("")) {
                    Intent intent = ContactEditor.createIntent(activity, account, jid);
                    activity.startActivity(intent);
                }
            }
        });

        final ImageView affilationView = (ImageView) view.findViewById(R.id.affilation);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView statusTextView = (TextView) view.findViewById(R.id.status);

        // Badge image level: 3 for owner, 2 for admin, and 1 for everything else, including member
        // and unset.
        if(occupant.getAffiliation() == Affiliation.owner) {
            affilationView.setImageLevel(3);
        }
        else if(occupant.getAffiliation() == Affiliation.admin) {
            affilationView.setImageLevel(2);
        }
        else{
            affilationView.setImageLevel(1);
        }

        avatarView.setImageDrawable(AvatarManager.getInstance().getUserAvatarForContactList(occupant.getJid()));
        // Parsing to a bare JID drops any resource, so alice@host/phone becomes alice@host, which
        // is compared with the nickname below.
        accoun = XmppStringUtils.parseBareJid(account);
        LogManager.e("OccupantListAdapter", " occupant getNickname : "+ occupant.getNickname());
        LogManager.e("OccupantListAdapter", " occupant getJid : "+occupant.getJid() );

        // The roster contact is looked up by the occupant's nickname, and its name is passed
        // through getStringReplace with underscore and space before it is shown.
        AbstractContact abstractContact = RosterManager.getInstance().getBestContact(account, occupant.getNickname());
        String newName = abstractContact.getNameContact(occupant.getNickname());
        String newNames = StringUtils.getStringReplace(newName, "_", " ");

        nameView.setText(occupant.getNickname().equals(accoun) ? "You" : newNames);

        int style;
        // The text style follows the role, and an unset role falls through to the visitor style.
        if (occupant.getRole() == Role.moderator) {
            style = R.style.OccupantList_Moderator;
        } else if (occupant.getRole() == Role.participant) {
            style = R.style.OccupantList_Participant;
        } else {
            style = R.style.OccupantList_Visitor;
        }

        nameView.setTextAppearance(activity, style);

        statusTextView.setText(occupant.getStatusText());

        return view;
    }
}
