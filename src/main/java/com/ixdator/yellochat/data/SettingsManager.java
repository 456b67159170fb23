/*
 * Reads one boolean from the Application's default SharedPreferences: whether contact avatars are
 * shown, which is true when the user has never set it.
 */
package com.ixdator.yellochat.data;

import android.preference.PreferenceManager;

/**
 * Reads the user's settings from the default SharedPreferences.
 */
public class SettingsManager {

    public static final String CONTACTS_SHOW_AVATARS = "contacts_show_avatars";

    private SettingsManager() {
    }

    public static boolean contactsShowAvatars() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                .getBoolean(CONTACTS_SHOW_AVATARS, true);
    }
}
