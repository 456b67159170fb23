/*
 * Reports whether the package named by URI_ORBOT is installed. getPackageInfo succeeds for an
 * installed package and throws NameNotFoundException otherwise, which becomes false.
 */
package com.ixdator.yellochat.ui.helper;

import android.content.pm.PackageManager;

import com.ixdator.yellochat.data.Application;

public class OrbotHelper {
    public static final String URI_ORBOT = "org.torproject.android";

    public static boolean isOrbotInstalled() {
        boolean isOrbotInstalled = false;
        PackageManager pm = Application.getInstance().getPackageManager();

        try {
            pm.getPackageInfo(URI_ORBOT, PackageManager.GET_ACTIVITIES);
            isOrbotInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isOrbotInstalled = false;
        }
        return isOrbotInstalled;
    }
}
