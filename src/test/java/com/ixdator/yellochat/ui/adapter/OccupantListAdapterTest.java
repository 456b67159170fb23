package com.ixdator.yellochat.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.xmpp.muc.Affiliation;
import com.ixdator.xmpp.muc.Role;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.extension.muc.Occupant;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.activity.OccupantList;
import com.ixdator.yellochat.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The members screen reads OccupantTable rows as MUCManager writes them (role by name, affiliation by ordinal). */
@RunWith(RobolectricTestRunner.class)
public class OccupantListAdapterTest {

    @Test
    public void rolesStyleTheNameAffiliationsSetTheLevelAndTheAccountIsYou() {
        String account = "a" + TestSupport.newPhone() + "@ec1.chat.example";
        String room = "r" + TestSupport.newPhone() + "@" + Constants.MUC_SERVER;
        write(room, account, Role.moderator, Affiliation.owner, StatusMode.available);
        write(room, "b_admin@ec1.chat.example", Role.participant, Affiliation.admin, StatusMode.away);
        write(room, "c@ec1.chat.example", Role.visitor, Affiliation.member, StatusMode.available);
        write(room, "d@ec1.chat.example", Role.moderator, Affiliation.owner, StatusMode.unavailable);
        RosterContact carol = new RosterContact(account, "c@ec1.chat.example", "Carol");
        carol.setStatus(StatusMode.available, "");
        RosterManager.getInstance().writeContact(account, carol);

        OccupantList screen = Robolectric.buildActivity(OccupantList.class,
                OccupantList.createIntent(RuntimeEnvironment.getApplication(), account, room)).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        TestSupport.idle(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            rows.add(name.getText() + " " + name.getTypeface().getStyle() + " "
                    + ((ImageView) list.getChildAt(i).findViewById(R.id.affilation)).getDrawable().getLevel());
        }
        List<String> expected = new ArrayList<>();
        expected.add("You " + Typeface.BOLD + " 3");
        expected.add("b admin " + Typeface.NORMAL + " 2");
        expected.add("Carol " + Typeface.ITALIC + " 1");
        assertEquals(expected, rows);
    }

    private static void write(String room, String jid, Role role, Affiliation affiliation, StatusMode mode) {
        Occupant occupant = new Occupant(jid);
        occupant.setJid(jid);
        occupant.setRole(role);
        occupant.setAffiliation(affiliation);
        occupant.setStatusMode(mode);
        OccupantTable.getInstance().write(room, occupant);
    }
}
