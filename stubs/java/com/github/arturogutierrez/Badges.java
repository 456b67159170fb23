package com.github.arturogutierrez;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the launcher badge library (com.github.arturogutierrez:badges is not served by
 * any registry reachable here, and no real launcher runs under Robolectric). The count is kept
 * in the app's SharedPreferences file "badges" under "count", where getBadge reads it.
 */
public class Badges {

    public static final String PREFERENCES = "badges";
    public static final String KEY_COUNT = "count";

    private Badges() {
    }

    public static void setBadge(Context context, int badgeCount) throws BadgesNotSupportedException {
        preferences(context).edit().putInt(KEY_COUNT, badgeCount).commit();
    }

    public static void removeBadge(Context context) throws BadgesNotSupportedException {
        preferences(context).edit().remove(KEY_COUNT).commit();
    }

    /**
     * The count last set, 0 once removed or never set.
     */
    public static int getBadge(Context context) {
        return preferences(context).getInt(KEY_COUNT, 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
