/*
 * ContactAdd hosts ContactAddFriendFragment, and the toolbar's confirm action hands the add over
 * to whatever fragment sits in the container.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.ui.fragment.ContactAddFriendFragment;
import com.ixdator.yellochat.ui.helper.ContactAdder;

/**
 * Adds a friend by phone number: hosts ContactAddFriendFragment, whose addContact() runs from the
 * toolbar's add action and closes this screen.
 */
public class ContactAdd extends ManagedActivity {


    public static Intent createIntent(Context context) {
        return new Intent(context, ContactAdd.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add);

        setUpToolbar(getString(R.string.contact_add_title), true);

        // On re-creation the fragment manager restores the fragment, so it is added only on a
        // fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, ContactAddFriendFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_contact_confirm) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            ((ContactAdder) fragment).addContact();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
