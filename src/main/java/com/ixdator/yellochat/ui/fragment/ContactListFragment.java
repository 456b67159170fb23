/*
 * Shows the roster contacts of one account in a ListView and passes taps on them to the host
 * activity. The account comes from the "account" argument that newInstance stores; onCreate loads
 * that account's contacts from RosterTable, and onCreateView builds the list and a ContactsAdapter
 * over them. onResume loads the contacts again and calls adapter.onChange. The account is also
 * written to the saved state, and when a saved state exists onCreateView rebuilds the adapter from
 * the saved account's contacts. Taps go to the ContactListFragmentListener held between onAttach
 * and onDetach, and long presses open a menu built by ContextMenuHelper.
 */
package com.ixdator.yellochat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.adapter.ContactsAdapter;
import com.ixdator.yellochat.ui.adapter.UpdatableAdapter;
import com.ixdator.yellochat.ui.helper.ContextMenuHelper;

import java.util.ArrayList;

public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Key for the account in the saved state bundle; only restoreInstanceState reads it back.
	 */
	private static final String SAVED_INITIAL_ACCOUNT = "ContactListFragment.SAVED_INITIAL_ACCOUNT";
	private ArrayList<RosterContact> rosterContacts;
	private ListView listView;
	private ContactsAdapter adapter;
	
	/**
	 * Account whose contacts are shown, read from the arguments in onCreate and passed to
	 * RosterTable and ContactsAdapter.
	 */
	private String getBundleAccount;
	private ContactListFragmentListener contactListFragmentListener;
	
	/**
	 * onCreate reads "account" from these arguments, so a fragment created without them makes
	 * getArguments() return null and onCreate throw NullPointerException.
	 */
	public static ContactListFragment newInstance(int text, String account) {

		ContactListFragment f = new ContactListFragment();
		Bundle b = new Bundle();
        b.putInt("bundle", text);
        b.putString("account", account);
        f.setArguments(b);
        
        return f;
    }
	
	/**
	 * Implemented by the host activity to learn which contact row was tapped.
	 */
	public interface ContactListFragmentListener {
        public void onContactClick(RosterContact contact);
   }
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ContactListFragmentListener, or this cast throws
        // ClassCastException when the fragment attaches.
        contactListFragmentListener = (ContactListFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment holds no listener while detached.
        contactListFragmentListener = null;
    }

	
	@Override
	public void onResume() {
		// Runs after onCreateView on every resume, including the first, so the roster is read
		// again even just after onCreate loaded it.
		if(rosterContacts.size() > 0){
    	   rosterContacts.clear();
       }
       rosterContacts = RosterTable.getInstance().rosterContactsArray(getBundleAccount);
       adapter.onChange();
       LogManager.e("ContactLlistFragment","ContactLlistFragment OnResume");
		super.onResume();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_INITIAL_ACCOUNT, getBundleAccount);
        
	}
	
	/**
	 * Called from onCreateView only when a saved state exists; if the saved account is null, the
	 * adapter set just before stays in place.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		
        final String initialAccount = savedInstanceState.getString(SAVED_INITIAL_ACCOUNT);
        if (initialAccount != null) {
        	LogManager.e("ContactListFragment", "saveInstance: "+initialAccount);
        	rosterContacts = RosterTable.getInstance().rosterContactsArray(initialAccount);
        	setContactAdapter();
        }
    }
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundleAccount = getArguments().getString("account");
		LogManager.e("ContactListFragment", "ContactListFragment onCreate: "+getBundleAccount);
		rosterContacts = new ArrayList<>();      
		if(rosterContacts.size() > 0){
    	   rosterContacts.clear();
       }
       // The empty list created above is replaced by the one RosterTable returns.
       rosterContacts = RosterTable.getInstance().rosterContactsArray(getBundleAccount);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.contact_list_fragment, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);

		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(true);
		// Registration makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);        
		setContactAdapter();

		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

		return view;
	}
	
	 /**
	  * Builds a new ContactsAdapter over the current rosterContacts and attaches it on the UI
	  * thread; getActivity() must be non-null, so this only works while the fragment is attached.
	  */
	 private void setContactAdapter() {
		adapter = new ContactsAdapter(getActivity(),  rosterContacts, getBundleAccount);        
		if (adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        }
	}

	/**
	 * Returns null until onCreateView has run setContactAdapter.
	 */
	public UpdatableAdapter getAdapter() {
        return adapter;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are looked up through the parent's adapter, and only RosterContact items reach the
		// listener, which is set only between onAttach and onDetach.
		Object object = parent.getAdapter().getItem(position);
		if (object instanceof RosterContact) {
			contactListFragmentListener.onContactClick((RosterContact) object);
		}		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu comes from the ListView registered in onCreateView, so the info is an
		// AdapterContextMenuInfo; the cast below throws ClassCastException for an item that is not
		// a RosterContact, and a null item fails the instanceof test and throws
		// IllegalStateException.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RosterContact contact = (RosterContact) listView.getItemAtPosition(info.position);
        if (!(contact instanceof RosterContact)) {
            throw new IllegalStateException();
        }

        ContextMenuHelper.createContactContextMenu(getActivity(), adapter, contact, menu);
	}
	
}
