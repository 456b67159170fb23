/*
 * Lets the user pick roster contacts to invite, then creates a group chat room with them.
 * newInstance packs the account, room JID and subject into arguments, and onCreate reads them
 * back. onCreateView fills two parallel lists from the roster table. onActivityCreated runs later
 * and hands those lists and the selection map to a FriendListAdapter. Row taps toggle a checkbox
 * and keep mUsers in step with it, and addConference, called from outside, uses the three
 * arguments and mUsers to create the room and open its chat.
 */
package com.ixdator.yellochat.ui.fragment;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdator.xmpp.address.Jid;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.model.RosterFriendList;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.adapter.FriendListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.jxmpp.util.XmppStringUtils;

public class ConferenceAddFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ConferenceAddFragment.class.getSimpleName();

    /**
     * Argument keys shared by newInstance and onCreate; the values arrive as the account, the room
     * JID and the room subject.
     */
    protected static final String ARG_CONFERENCE_JID = "ConferenceAddFragment.ARG_CONFERENCE_NAME";
    protected static final String ARG_ACCOUNT = "ConferenceAddFragment.ARG_ACCOUNT";
    protected static final String ARG_SUBJECT_ROOM = "ConferenceAddFragment.ARG_SUBJECT";

    private String account = null;
    private String conferenceJid = null, subject = null;
    /**
     * Chosen contacts, each stored with its user id as both key and value, so choosing the same id
     * twice keeps one entry; the adapter gets this same map.
     */
    private HashMap<String, String> mUsers;
    private FriendListAdapter friendListAdapter;
    /**
     * Parallel to rosterFriendLists: entry i of each comes from the same roster row, which lets
     * onItemClick turn a row position into a user id.
     */
    private ArrayList<HashMap<String, String>> mMembersList;
    private ArrayList<RosterFriendList> rosterFriendLists;
    private ListView listView;
    private EditText nickView;
    private EditText passwordView;

    public static ConferenceAddFragment newInstance(String account, String conference, String subjectRoom){
        ConferenceAddFragment fragment = new ConferenceAddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putString(ARG_CONFERENCE_JID, conference);
        args.putString(ARG_SUBJECT_ROOM, subjectRoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString(ARG_ACCOUNT);
            conferenceJid = getArguments().getString(ARG_CONFERENCE_JID);
            subject = getArguments().getString(ARG_SUBJECT_ROOM);

            LogManager.e(TAG,"account : "+account + " conferenceJid 222 : "+conferenceJid+" subject: "+subject);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conference_add_fragment,container,false);

        // Fresh lists on each view creation, because listFriends only appends.
        mMembersList = new ArrayList<>();
        mUsers = new HashMap<>();
        rosterFriendLists = new ArrayList<>();
        listFriends();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is given the lists filled in onCreateView, which runs earlier in the
        // fragment lifecycle, and the live selection map.
        friendListAdapter = new FriendListAdapter(getActivity(),
                rosterFriendLists,
                mUsers,
                mMembersList);
        listView = this.getListView();
        setListAdapter(friendListAdapter);
        listView.setOnItemClickListener(this);
    }

    private void listFriends() {
        // Rows come back ordered by nickname ignoring case; an empty roster leaves both lists
        // empty, and the finally block closes the cursor even if a read throws.
        Cursor cursor = RosterTable.getInstance().listSort("nick_name COLLATE NOCASE ASC");
        try {
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> mItem = new HashMap<String, String>();
                    RosterFriendList rosterFriendList = new RosterFriendList();
                    rosterFriendList.user = RosterTable.getUser(cursor);
                    rosterFriendList.nickName = RosterTable.getNickName(cursor);
                    rosterFriendList.status = RosterTable.getStatus(cursor);
                    rosterFriendList.statusMode = RosterTable.getStatusMode(cursor);
                    rosterFriendList.avatar = RosterTable.getAvatar(cursor);
                    rosterFriendLists.add(rosterFriendList);
                    mItem.put("UserId", RosterTable.getUser(cursor));
                    mMembersList.add(mItem);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogManager.e("ConferenceSelectFragmet","position "+position);
        // A tap on the row turns the row's checkbox over, and the selection map follows it.
        CheckBox item = (CheckBox) view.findViewById(R.id.checkInvite);
        LogManager.e("ConferenceSelectFragmet","item isChecked : "+item.isChecked());
        // The checkbox state picks the branch: tapping an unchecked row at position 2 checks it
        // and adds that row's user id to mUsers; tapping it again unchecks it and removes the id.
        if (!item.isChecked()) {
            item.setChecked(true);
            mUsers.put(mMembersList.get(position).get("UserId"), mMembersList.get(position).get("UserId"));
            LogManager.e("ConferenceSelectFragmet","add : position - "+position+" isChecked :  "+ item.isChecked()+" userID : "+rosterFriendLists.get(position).user);
        } else {
            item.setChecked(false);
            mUsers.remove(mMembersList.get(position).get("UserId"));
            LogManager.e("ConferenceSelectFragmet","remove : position - "+position+" isChecked :  "+ item.isChecked()+" userID : "+rosterFriendLists.get(position).user);
        }
    }

    private String getNickname(String account) {
        String nickName;
        if (account == null) {
            nickName = "";
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            String name = accountManager.getNickName(account);
            // Prefer the local part of the nickname when it has one
            String programmNickname = XmppStringUtils.parseLocalpart(name);
            nickName = "".equals(programmNickname) ? name : programmNickname;
        }
        return nickName;
    }

    public void addConference(){
        // With no contact chosen only a message is shown; otherwise the room is created with the
        // account's bare address and the chosen ids, and the chat screen for the room is opened.
        if(mUsers.size() == 0){
            Toast.makeText(getActivity(),getString(R.string.empty_participant),Toast.LENGTH_LONG).show();
        }else {
            MUCManager.getInstance().createRoom(account,conferenceJid,subject, Jid.getBareAddress(account), "", true, mUsers);
            startActivity(ChatViewer.createSpecificChatIntent(getActivity(), account, conferenceJid));
            MessageManager.getInstance().openChat(account, conferenceJid);
        }
    }

}
