/*
 * Thin pass-through to the Badges library for setting or clearing the launcher icon count.
 * BadgesNotSupportedException propagates unchanged, so callers must catch it.
 */
package com.ixdator.yellochat.ui.widget;

import android.content.Context;

import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;

public class BadgesWidget {

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        Badges.setBadge(context, count);
    }

    public static void removeBadge(Context context) throws BadgesNotSupportedException {
        Badges.removeBadge(context);
    }
}
