/*
 * ConferenceAdd creates a group in two steps on one screen. First the form takes a name and an
 * optional subject, and showFriends turns the name into the room address and replaces the form
 * with ConferenceAddFragment. The room field stays null until that step, and onPrepareOptionsMenu
 * uses it to show the create action. That action calls the fragment's addConference and closes the
 * screen only when MUCManager then reports the room.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.ui.fragment.ConferenceAddFragment;
import com.ixdator.yellochat.utils.Constants;

/**
 * New group: takes the room name and subject, then shows ConferenceAddFragment to choose the
 * friends; the toolbar's create action calls addConference().
 */
public class ConferenceAdd extends ManagedActivity {

    private static final String TAG = ConferenceAdd.class.getSimpleName();

    private String account;
    /**
     * Null until Next succeeds; it is both the new room's address and the flag that the friends
     * step has been reached.
     */
    private String room;
    private EditText edRoomName;
    private EditText edSubject;
    private LinearLayout llRoomForm;

    public static Intent createIntent(Context context) {
        return new Intent(context, ConferenceAdd.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conference_add);

        // The group belongs to the single account saved in preferences.
        account = Prefferences.getSharedPref(this).getAccountJid();

        setUpToolbar(getString(R.string.conference_add_title), true);

        llRoomForm = (LinearLayout) findViewById(R.id.llRoomForm);
        edRoomName = (EditText) findViewById(R.id.edRoomName);
        edSubject = (EditText) findViewById(R.id.edSubject);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriends();
            }
        });
    }

    /**
     * The room's local part is its name in lower case with "_" for spaces ("My Team" gives
     * "my_team@" + Constants.MUC_SERVER); the subject falls back to the name.
     */
    private void showFriends() {
        String name = edRoomName.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, getString(R.string.conference_add_empty_name), Toast.LENGTH_SHORT).show();
            return;
        }
        String subject = edSubject.getText().toString().trim();
        if (subject.length() == 0) {
            subject = name;
        }
        // "\\s+" turns a run of spaces into one "_", so "My  Big Team" gives "my_big_team" before
        // the server part.
        room = name.toLowerCase().replaceAll("\\s+", "_") + "@" + Constants.MUC_SERVER;
        LogManager.i(TAG, "new room " + room + " subject " + subject + " for " + account);

        // Hiding the form leaves only the fragment, so Next cannot be pressed again for another
        // room.
        llRoomForm.setVisibility(View.GONE);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, ConferenceAddFragment.newInstance(account, room, subject))
                .commit();
        // Rebuilding the menu runs onPrepareOptionsMenu again, which now shows the create action
        // since room is set.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conference_add, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Creating is offered only once the friends are shown.
        menu.findItem(R.id.action_create_conference).setVisible(room != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_conference) {
            // The fragment is looked up through the same fragment manager that showFriends used to
            // add it.
            ConferenceAddFragment fragment =
                    (ConferenceAddFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (fragment != null) {
                fragment.addConference();
                // With no one chosen addConference only shows a toast and no room exists, so
                // this screen stays for another try.
                if (MUCManager.getInstance().hasRoom(account, room)) {
                    finish();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
