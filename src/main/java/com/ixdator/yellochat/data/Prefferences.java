/*
 * Wraps one private SharedPreferences file that holds the account jid, several token strings,
 * sticker and sync markers, and version and action-command values. The constructor opens the file
 * and copies every stored value into fields, and the getters return those copies. The save and
 * remove methods write straight to storage with a synchronous commit and do not refresh the
 * fields, so reading back a saved value needs a new instance, for example from getSharedPref. The
 * account jid is kept in a static field shared by all instances.
 */
package com.ixdator.yellochat.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefferences {

    private SharedPreferences mPreference;
    private Context context;
    /**
     * This field is static, so every instance shares it. Each constructor call resets it from
     * storage, and setAccountJid changes it only in memory.
     */
    private static String accountJid;

    /**
     * Storage key names; changing one orphans any value already saved under the old name.
     */
    private static final String JID_KEY = "accountJidKey";
    private static final String TOKEN_SESSION_KEY = "tokenKey";
    private static final String TOKEN_KEY_FCM = "tokenFCM";
    private static final String TOKEN_KEY_MADING = "token_mading";
    private static final String LAST_TYPE_STICKER = "lastStickerKey";
    private static final String SYNC_FIRST_TIME = "syncKey";
    private static final String LAST_VERSION_KEY = "lastVersion";
    private static final String OBSOLETE_VERSION_KEY = "obsoleteVersion";
    private static final String OBSOLETE_VERSION_CODE = "oboleteVerCode";
    private static final String ACTION_COMMAND_KEY = "actionCommand";


    private String tokenSessionKey;
    private String tokenSessionMading;
    private String lastSticker;
    private String lastVersion;
    private String obseleteVersionName;
    private String actionCommand;
    private int obseleteVerCode;
    private int syncFirstTime;
    private String tokenFcmKey;

    public void setAccountJid(String accountJid) {
        Prefferences.accountJid = accountJid;
    }

    public String getAccountJid() {
        return Prefferences.accountJid;
    }

    public String getActionCommandKey() {
        return actionCommand;
    }

    public String getLastVersionKey() {
        return lastVersion;
    }

    public int getObseleteVerCode() {
        return obseleteVerCode;
    }

    public String getObsoleteVersionNameKey() {
        return obseleteVersionName;
    }

    public String getTokenKey() {
        return tokenSessionKey;
    }

    public String getTokenMading() {
        return tokenSessionMading;
    }

    public String getLastTypeSticker() {
        return lastSticker;
    }

    public int getSyncFirstTime() {
        return syncFirstTime;
    }

    public Prefferences(Context ctx) {
        this.context = ctx;
        setupUserDataFromPreference(context);
    }

    public static Prefferences getSharedPref(Context context) {
        return new Prefferences(context);
    }

    private void setupUserDataFromPreference(Context context) {
        mPreference = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Missing string keys read as empty strings and missing int keys read as 0, so an unset
        // value looks the same as a stored empty or zero one.
        accountJid = mPreference.getString(JID_KEY, "");
        tokenSessionKey = mPreference.getString(TOKEN_SESSION_KEY, "");
        tokenFcmKey = mPreference.getString(TOKEN_KEY_FCM, "");
        tokenSessionMading = mPreference.getString(TOKEN_KEY_MADING, "");
        lastSticker = mPreference.getString(LAST_TYPE_STICKER, "");
        syncFirstTime = mPreference.getInt(SYNC_FIRST_TIME, 0);
        lastVersion = mPreference.getString(LAST_VERSION_KEY, "");
        obseleteVersionName = mPreference.getString(OBSOLETE_VERSION_KEY, "");
        obseleteVerCode = mPreference.getInt(OBSOLETE_VERSION_CODE, 0);
        actionCommand = mPreference.getString(ACTION_COMMAND_KEY, "");
    }

    /**
     * Writes the four values only when all three strings are non-null. If any of them is null,
     * nothing is stored and the existing values stay, though commit still runs. The int is stored
     * without any check.
     */
    public void saveActionCommand(String actionCommand, String lastVersion, String obsoleteVersion, int obsoleteVerCode) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (actionCommand != null && lastVersion != null && obsoleteVersion != null) {
            editor.putString(ACTION_COMMAND_KEY, actionCommand);
            editor.putString(LAST_VERSION_KEY, lastVersion);
            editor.putString(OBSOLETE_VERSION_KEY, obsoleteVersion);
            editor.putInt(OBSOLETE_VERSION_CODE, obsoleteVerCode);
        }
        editor.commit();
    }

    /**
     * Removes the same four keys that saveActionCommand writes and leaves the account, token and
     * sticker keys untouched.
     */
    public void removeActionCommand() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.remove(ACTION_COMMAND_KEY);
        editor.remove(LAST_VERSION_KEY);
        editor.remove(OBSOLETE_VERSION_KEY);
        editor.remove(OBSOLETE_VERSION_CODE);
        editor.commit();
    }

    /**
     * Clears every key in the file, not only the jid, so tokens, sticker, sync and version values
     * go too. The static accountJid field keeps its value until the next construction.
     */
    public void removeAccount() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A null jid is skipped and any stored jid stays. The static field is not updated here, so
     * getAccountJid keeps returning the old value until a new instance loads it.
     */
    public void saveAccountJid(String accountJid) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (accountJid != null) {
            editor.putString(JID_KEY, accountJid);
        }
        editor.commit();
    }

    public String getTokenFcmKey() {
        return tokenFcmKey;
    }

    /**
     * Writes to storage only; getTokenFcmKey keeps returning the value loaded at construction.
     */
    public void setTokenFcmKey(String tokenFcmKey) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (tokenFcmKey != null) {
            editor.putString(TOKEN_KEY_FCM, tokenFcmKey);
        }
        editor.commit();
    }

    /**
     * Null is ignored, so this method cannot clear a stored token; removeAccount can.
     */
    public void saveTokenKey(String tokenSessionKey) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (tokenSessionKey != null) {
            editor.putString(TOKEN_SESSION_KEY, tokenSessionKey);
        }
        editor.commit();
    }

    public void saveTokenMading(String tokenSessionMading) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (tokenSessionMading != null) {
            editor.putString(TOKEN_KEY_MADING, tokenSessionMading);
        }
        editor.commit();
    }

    /**
     * Only positive values are stored. Zero or a negative key leaves the stored value, so calling
     * saveSyncFirstTime(0) after saving 1 keeps 1.
     */
    public void saveSyncFirstTime(int key) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (key > 0) {
            editor.putInt(SYNC_FIRST_TIME, key);
        }
        editor.commit();
    }

    /**
     * A null key is ignored, and the stored sticker stays until removeAccount clears it.
     */
    public void saveLastSticker(String stickerKey) {
        SharedPreferences.Editor editor = mPreference.edit();
        if (stickerKey != null) {
            editor.putString(LAST_TYPE_STICKER, stickerKey);
        }
        editor.commit();
    }
}
