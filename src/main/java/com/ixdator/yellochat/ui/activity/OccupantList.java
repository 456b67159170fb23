/*
 * Lists the occupants of one room. onCreate reads the account and the room jid from the intent and
 * hands them to an OccupantListAdapter bound to the layout's list view. onResume calls onChange on
 * that adapter, so the rows are rebuilt when the screen first appears and again on every return to
 * it.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.intent.EntityIntentBuilder;
import com.ixdator.yellochat.ui.adapter.OccupantListAdapter;

/**
 * Members of a room, as MUCManager keeps them in OccupantTable. The list is read again each time
 * the screen comes to the front.
 */
public class OccupantList extends ManagedActivity {


    /**
     * Created in onCreate, which always runs before onResume, so onResume never finds it null.
     */
    private OccupantListAdapter occupantListAdapter;

    /**
     * The room goes in under the user key, matching how ContactViewer builds its intent.
     */
    public static Intent createIntent(Context context, String account, String room) {
        return new EntityIntentBuilder(context, OccupantList.class).setAccount(account).setUser(room).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occupant_list);

        String account = EntityIntentBuilder.getAccount(getIntent());
        String room = EntityIntentBuilder.getUser(getIntent());

        setUpToolbar(getString(R.string.occupant_list_title), true);

        ListView listView = (ListView) findViewById(android.R.id.list);
        occupantListAdapter = new OccupantListAdapter(this, account, room);
        listView.setAdapter(occupantListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        occupantListAdapter.onChange();
    }
}
