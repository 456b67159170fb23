/*
 * Checks the launcher flow under Robolectric. With no account, ContactList forwards to AccountAdd
 * and finishes itself; once an account exists, it stays open with its tab bar.
 */
package com.ixdator.yellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.ui.activity.AccountAdd;
import com.ixdator.yellochat.ui.activity.ContactList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensRegistrationWithoutAccountAndTabsWithOne() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        ContactList first = Robolectric.buildActivity(ContactList.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(AccountAdd.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Creates the account that the second launch needs. The first half of the test must run
        // before this, while no account exists.
        TestSupport.newAccount(TestSupport.newPhone());
        ContactList launcher = Robolectric.buildActivity(ContactList.class).setup().get();
        TabLayout tabs = (TabLayout) launcher.findViewById(R.id.tabs);
        // Three tabs are expected once an account is present.
        assertEquals(3, tabs.getTabCount());
    }
}
