package com.ixdator.yellochat.service;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.utils.VolleyCallBack;

import org.jxmpp.util.XmppStringUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements VolleyCallBack {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        Prefferences mPref = new Prefferences(getBaseContext());
        String phone = XmppStringUtils.parseLocalpart(mPref.getAccountJid());
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "phone, token refreshed: " + phone);

        mPref.setTokenFcmKey(refreshedToken);

        if(phone.length()>0) {
            Log.e(TAG, "kirim refresh token GCM");
            Services.sendTokenGcm(getBaseContext(), phone, mPref.getTokenKey(), refreshedToken, this);
        }
        super.onTokenRefresh();
    }

    @Override
    public void onSuccess(String respone, String tag, VolleyError error) {
        if(respone != null){
            if (tag.equals("tag_request_code_free_sticker")) {

            }

        }
    }
}
