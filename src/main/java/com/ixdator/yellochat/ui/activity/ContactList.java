/*
 * ContactList is the entry screen. With no saved account it starts AccountAdd and ends at once;
 * otherwise it builds three tabs through TabsAdapter, registers a receiver for sync results and
 * unpacks the bundled sticker packs. A phone-book sync begins in syncContacts, asking for
 * READ_CONTACTS first if it is needed, and shows a progress dialog. The broadcast ends it in
 * onSyncFinished, which hides the progress and refreshes the contact tab's adapter through the
 * fragment TabsAdapter kept. Clicking a contact opens its chat in ChatViewer.
 */
package com.ixdator.yellochat.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.SyncManager;
import com.ixdator.yellochat.service.MyBroadcastReceiver;
import com.ixdator.yellochat.ui.adapter.UpdatableAdapter;
import com.ixdator.yellochat.ui.fragment.CallListFragment;
import com.ixdator.yellochat.ui.fragment.ContactListFragment;
import com.ixdator.yellochat.ui.fragment.MadingFragment;
import com.ixdator.yellochat.utils.Constants;
import com.ixdator.yellochat.utils.ProgressBarLayout;
import com.ixdator.yellochat.utils.StringUtils;

import github.ankushsachdeva.emojicon.stickers.StickerActivity;

/**
 * The launcher. Without a saved account it opens registration and closes; otherwise it shows the
 * three tabs (calls, contacts of the saved account, mading) and a menu to add a contact, make a
 * group, sync the phone book and reach the sticker shop and my stickers.
 */
public class ContactList extends ManagedActivity implements ContactListFragment.ContactListFragmentListener {

    private static final String TAG = ContactList.class.getSimpleName();

    /**
     * Read from preferences in onCreate; it drives the contact tab and the sticker unpacking.
     */
    private String account;
    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;
    private ProgressBarLayout progressBarLayout;
    /**
     * Stays null on the no-account path, which returns before registering it.
     */
    private MyBroadcastReceiver syncReceiver;

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactList.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = Prefferences.getSharedPref(this).getAccountJid();
        if (StringUtils.isNull(account)) {
            LogManager.i(TAG, "no saved account: registration");
            startActivity(AccountAdd.createIntent(this));
            finish();
            // Returning before setContentView means none of the views, the progress dialog or the
            // receiver exist on this path.
            return;
        }

        setContentView(R.layout.contact_list);

        setUpToolbar(getString(R.string.app_name), false);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        if (savedInstanceState == null) {
            // A fresh start opens on the contacts tab; after re-creation the pager keeps the tab
            // it had.
            viewPager.setCurrentItem(Constants.TAB_VALUE_CONTACT);
        }

        // newInstance returns a new instance holding this context and its dialog.
        progressBarLayout = new ProgressBarLayout().newInstance(this);

        // SyncManager tells MyBroadcastReceiver when a sync has ended.
        syncReceiver = new MyBroadcastReceiver(new Runnable() {
            @Override
            public void run() {
                onSyncFinished();
            }
        });
        IntentFilter filter = new IntentFilter(MyBroadcastReceiver.ACTION_LOADING);
        // From Android 13 a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED takes only broadcasts sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncReceiver, filter);
        }

        // Unpacks the sticker packs bundled in assets; packs already recorded are skipped.
        StickerActivity.newInstance().explodeSticker(this, account);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the no-account path, where nothing was registered; setting null
        // stops a second unregister.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onContactClick(RosterContact contact) {
        // The chat is opened before ChatViewer starts, and ChatViewer opens it again in its own
        // onResume.
        MessageManager.getInstance().openChat(contact.getAccount(), contact.getUser());
        startActivity(ChatViewer.createSpecificChatIntent(this, contact.getAccount(), contact.getUser()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_contact:
                startActivity(ContactAdd.createIntent(this));
                return true;
            case R.id.action_new_group:
                startActivity(ConferenceAdd.createIntent(this));
                return true;
            case R.id.action_sync_contacts:
                syncContacts();
                return true;
            case R.id.action_sticker_shop:
                Intent shop = new Intent(this, StickerShop.class);
                // The shop and my stickers both get the type extra from Constants.
                shop.putExtra(Constants.EXTRA_TYPE, Constants.STICKER_TYPE_STICKER);
                startActivity(shop);
                return true;
            case R.id.action_my_stickers:
                Intent myStickers = MyStickers.createIntent(this);
                myStickers.putExtra(Constants.EXTRA_TYPE, Constants.STICKER_TYPE_STICKER);
                startActivity(myStickers);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The phone book is read only with READ_CONTACTS; without it the permission is asked first
     * and the sync starts when it is granted.
     */
    private void syncContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    Constants.MY_PERMISSION_REQUEST_READ_CONTACT);
            return;
        }
        // The progress stays up until the sync broadcast reaches onSyncFinished.
        progressBarLayout.showProgress(this, true);
        SyncManager.newInstance(this).getallPhoneContact(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled; on denial nothing else happens and no progress is
        // shown.
        if (requestCode == Constants.MY_PERMISSION_REQUEST_READ_CONTACT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling syncContacts again rechecks the permission, now granted, and starts the
                // sync.
                syncContacts();
            }
        }
    }

    /**
     * End of a contact sync: the progress closes and the contact tab reads RosterTable again.
     */
    private void onSyncFinished() {
        progressBarLayout.showProgress(this, false);
        // Null when the contact tab's fragment has not been created yet; then only the progress is
        // hidden.
        UpdatableAdapter adapter = tabsAdapter.getContactAdapter();
        if (adapter != null) {
            adapter.onChange();
        }
    }

    /**
     * Maps the three pager positions to fragments and titles, and keeps hold of the contact
     * fragment so a finished sync can refresh it.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private ContactListFragment contactListFragment;

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than the recent and contact constants gets the mading fragment.
            switch (position) {
                case Constants.TAB_VALUE_RECENT:
                    return CallListFragment.newInstance(Constants.TAB_VALUE_RECENT, 0);
                case Constants.TAB_VALUE_CONTACT:
                    return ContactListFragment.newInstance(Constants.TAB_VALUE_CONTACT, account);
                default:
                    return MadingFragment.newInstance(Constants.TAB_VALUE_YCPEDIA);
            }
        }

        /**
         * Keeps the contact tab's fragment, also when the fragment manager gives back one it
         * restored.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class calls getItem only when no fragment exists yet and otherwise returns
            // the existing one, so catching the fragment here also covers fragments restored after
            // re-creation.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof ContactListFragment) {
                contactListFragment = (ContactListFragment) fragment;
            }
            return fragment;
        }

        UpdatableAdapter getContactAdapter() {
            return contactListFragment != null ? contactListFragment.getAdapter() : null;
        }

        @Override
        public int getCount() {
            // Three pages, which must match the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case Constants.TAB_VALUE_RECENT:
                    return getString(R.string.contact_list_tab_calls);
                case Constants.TAB_VALUE_CONTACT:
                    return getString(R.string.contact_list_tab_contacts);
                default:
                    return getString(R.string.contact_list_tab_mading);
            }
        }
    }
}
