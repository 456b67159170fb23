/*
 * Matches the device's phone-book numbers against registered users returned by a server, then
 * either invites or accepts each match over XMPP. getallPhoneContact reads every phone number on a
 * new thread, normalises it, and collects name and phone pairs into jsMainObject. It sends that
 * object through ThreadRequest and waits up to 30 seconds. When the reply reports success with
 * users, each phone and jid goes into arrayList, and syncContact re-reads the phone book, drops
 * repeated numbers, calls inviteAutoByContact or requestAutoFriends for each match, and then
 * broadcasts a loading intent. The context and preferences are static and shared by all instances,
 * so newInstance must run before any use.
 */
package com.ixdator.yellochat.data.roster;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.connection.NetworkManager;
import com.ixdator.yellochat.data.connection.NetworkState;
import com.ixdator.yellochat.data.model.AllUser;
import com.ixdator.yellochat.data.notification.NotificationManager;
import com.ixdator.yellochat.service.Authentication;
import com.ixdator.yellochat.service.MyBroadcastReceiver;
import com.ixdator.yellochat.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    /**
     * Each newInstance call overwrites this, so the latest call's context serves every instance.
     */
    private static Context ctx;
    private static final String TAG = SyncManager.class.getSimpleName();
    /**
     * Server users as maps with the keys "phoneUser" and "jid"; getallPhoneContact fills it and
     * syncContact reads it.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Phone-book entries with the keys "display_name" and "phoneBook"; both getallPhoneContact and
     * syncContact append to it, and nothing clears it.
     */
    private ArrayList<HashMap<String, String>> phoneContacts = new ArrayList<>();
    private HashMap<String, String> hashItem = null;
    private static Prefferences prefferences ;
    /**
     * The request body, filled by the sync thread under the key "data" and read by ThreadRequest,
     * so it must be complete before the request is queued.
     */
    final JSONObject jsMainObject = new JSONObject();
    private boolean requestFriend;


    /**
     * Sets the first-sync preference to 1 when it is still 0; any other stored value is left
     * alone.
     */
    public static SyncManager newInstance(Context context) {
        SyncManager retval = new SyncManager();
        ctx = context;
        prefferences = Prefferences.getSharedPref(ctx);
        if(prefferences.getSyncFirstTime() == 0){
            prefferences.saveSyncFirstTime(1);
        }
        return retval;
    }

    /**
     * Returns at once: reading the phone book, the network call and syncContact all run on the new
     * thread. authFriend true invites the matched users; false accepts their subscriptions.
     */
    public void getallPhoneContact(boolean authFriend) {

        this.requestFriend = authFriend;

        JSONArray jsFriendsArray = new JSONArray();

        Thread threadSync = new Thread() {
            @Override
            public void run() {

                // A new task is created for each sync because an AsyncTask instance can run only
                // once.
                ThreadRequest threadRequest = new ThreadRequest(ctx);

                try {


                    // A null projection returns every column, but only the display name and the
                    // number are read.
                    Cursor phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            null,
                            null, null);

                    String phoneBook, name;
                    String phoneReal = "";

                    while (phones.moveToNext()) {
                        hashItem = new HashMap<String, String>();
                        name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        phoneBook = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Empty or missing numbers are skipped. Others lose their dashes and
                        // spaces, then a leading "+" is dropped, a leading "62" is kept, or a
                        // leading "0" is replaced with "62". For example, "0812-345 67" becomes
                        // "081234567" and then "6281234567", and "+62 812" becomes "62812".
                        if (phoneBook != null && !phoneBook.equals("")) {
                            phoneBook = phoneBook.replace("-", "");
                            phoneBook = phoneBook.replace(" ", "");
                            if(phoneBook.startsWith("+")){
                                phoneReal=phoneBook.substring(1,phoneBook.length());
                            }else if(phoneBook.startsWith("62")){
                                phoneReal = phoneBook;
                            }else if(phoneBook.startsWith("0")){
                                phoneReal = "62" + phoneBook.substring(1);
                            }else {
                                phoneReal = phoneBook;
                            }

                            hashItem.put("display_name", name);
                            hashItem.put("phoneBook", phoneReal);
                            phoneContacts.add(hashItem);
                        }
                    }
                    phones.close();

                    for (int i = 0; i < phoneContacts.size(); i++) {
                        try {
                            JSONObject jObj = new JSONObject();
                            jObj.put("name", phoneContacts.get(i).get("display_name"));
                            jObj.put("phone", phoneContacts.get(i).get("phoneBook"));
                            LogManager.e(TAG, "kirim ke server :  name : " + phoneContacts.get(i).get("display_name"));
                            LogManager.e(TAG, "kirim ke server :  phoneBook : " + phoneContacts.get(i).get("phoneBook"));

                            jsFriendsArray.put(jObj);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A JSONException in this block skips the rest of the body setup, but the
                    // request below is still sent.
                    jsMainObject.put("data", jsFriendsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The request is sent only when NetworkManager reports the network as
                    // available; otherwise the method only logs.
                    if (NetworkManager.getInstance().getState() == NetworkState.available) {
                        // Blocks this thread until ThreadRequest finishes or 30 seconds pass; a
                        // timeout, an interruption or a failure is printed and ends the sync.
                        JSONObject jObject = threadRequest.execute().get(30, TimeUnit.SECONDS);
                        if (jObject!=null) {
                            /* Success get All user friends */
                            LogManager.e(TAG, "respone: " + jObject);
                            Gson gson = new GsonBuilder().create();
                            AllUser allUser = gson.fromJson(jObject.toString(), AllUser.class);
                            // Only a success value of "1" together with at least one user leads to
                            // syncContact.
                            if (allUser.success != null){
                                if(allUser.success.equals("1")){
                                    List<AllUser> userContacts = allUser.data;
                                    if (userContacts.size() > 0) {
                                        for (int i = 0; i < userContacts.size(); i++) {
                                            hashItem = new HashMap<String, String>();
                                            AllUser allUser2 = new AllUser();
                                            allUser2.phone = userContacts.get(i).phone;
                                            allUser2.jid = userContacts.get(i).jid;
                                            hashItem.put("phoneUser", allUser2.phone);
                                            hashItem.put("jid", allUser2.jid);
                                            arrayList.add(hashItem);
                                        }
                                        syncContact(authFriend);
                                    }
                                }
                            }

                        }

                    }else {
                        LogManager.e("SyncManager", "Please check your connection");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
        };
        threadSync.start();
    }

    /**
     * Reads the phone book again with the same normalisation and removes repeats. It then checks
     * every server user against every phone entry, so the work grows with the product of the two
     * list sizes. Because phoneContacts already holds the first pass's entries, each number
     * arrives at least twice before the repeats are removed.
     */
    private void syncContact(boolean authFriend) {

        Cursor phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null, null);

        String phoneBook, name;
        String phoneReal = "";

        while (phones.moveToNext()) {
            hashItem = new HashMap<>();
            name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phoneBook = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            if (phoneBook != null && !phoneBook.equals("")) {
                phoneBook = phoneBook.replace("-", "");
                phoneBook = phoneBook.replace(" ", "");
                if(phoneBook.startsWith("+")){
                    phoneReal=phoneBook.substring(1,phoneBook.length());
                }else if(phoneBook.startsWith("62")){
                    phoneReal = phoneBook;
                }else if(phoneBook.startsWith("0")){
                    phoneReal = "62" + phoneBook.substring(1);
                }else {
                    phoneReal = phoneBook;
                }

                hashItem.put("display_name", name);
                hashItem.put("phoneBook", phoneReal);
                LogManager.e(TAG, "name: "+name+" phoneBook: "+phoneReal);


                phoneContacts.add(hashItem);
            }
        }
        phones.close();


        // drop entries whose number appears again later in the list
        for (int a = 0; a < phoneContacts.size(); a++) {
            for (int b = a + 1; b < phoneContacts.size(); b++) {
                if (b != a) {
                    // containsValue compares against both the name and the number of entry a, so a
                    // name equal to a later entry's number also counts as a repeat. Of equal
                    // numbers the last copy is kept; for example, the numbers [A, B, A] leave [B,
                    // A].
                    if (phoneContacts.get(a).containsValue(phoneContacts.get(b).get("phoneBook"))) {
                        // the entry that moves up to a is checked next
                        phoneContacts.remove(a--);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = 0; j < phoneContacts.size(); j++) {

                // A server entry matches when its phone or its jid equals the phone entry's
                // normalised number; the name comes from the phone book, not from the server.
                if (arrayList.get(i).containsValue(phoneContacts.get(j).get("phoneBook"))) {
                    hashItem = new HashMap<>();
                    hashItem.put("userid", arrayList.get(i).get("jid"));
                    hashItem.put("name", phoneContacts.get(j).get("display_name"));
                    String userId = hashItem.get("userid");
                    String PhoneName = hashItem.get("name");
                    LogManager.e(this, "prefferences.getAccountJid() : " +prefferences.getAccountJid());
                    if (authFriend == true) {
                        LogManager.e(TAG, "requestFriend sync : " + userId + " name : " + PhoneName);
                        inviteAutoByContact(prefferences.getAccountJid(), userId, PhoneName);
                    } else {
                        LogManager.e(TAG, "Accept Friend : " + userId + " name : " + PhoneName);
                        requestAutoFriends(prefferences.getAccountJid(), userId);
                    }
                }
            }
        }

        // Sent once after the loop, whether or not any entry matched.
        Intent intent = new Intent(ctx, MyBroadcastReceiver.class);
        intent.setAction("com.ixdator.yellochat.intent.loading");
        ctx.sendBroadcast(intent);
    }


    /**
     * Accepts the user's subscription, then clears their message notification; a NetworkException
     * goes to Application.onError, and the notification is then left in place.
     */
    private void requestAutoFriends(final String account, final String user) {
        try {
            LogManager.e(this,"acceptSubscription requestAutoFriends account : "+account+"user : "+user);
            PresenceManager.getInstance().acceptSubscription(account, user);
            NotificationManager.getInstance().removeMessageNotification(account, user);
        } catch (final NetworkException e) {
            Application.getInstance().onError(e);
        }
    }

    /**
     * Adds the user to the roster with the phone-book name under a single empty group name, then
     * asks for a subscription. Each kind of failure maps to its own error string, and a failure in
     * createContact skips the subscription request.
     */
    private void inviteAutoByContact(final String account, final String user, final String name) {
        try {
            final List<String> groups = new LinkedList<>();
            groups.add("");
            RosterManager.getInstance().createContact(account, user, name, groups);

            PresenceManager.getInstance().requestSubscription(account, user);

        } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException e) {
            Application.getInstance().onError(R.string.NOT_CONNECTED);
        } catch (XMPPException.XMPPErrorException e) {
            Application.getInstance().onError(R.string.XMPP_EXCEPTION);
        } catch (SmackException.NoResponseException e) {
            Application.getInstance().onError(R.string.CONNECTION_FAILED);
        } catch (NetworkException e) {
            Application.getInstance().onError(e);
        }
    }

    /**
     * Posts jsMainObject as JSON with authentication headers and returns the parsed reply. It
     * returns null on any failure, which the caller treats as no result.
     */
    private class ThreadRequest extends AsyncTask<Void, Void, JSONObject> {

        private Context mContext;
        public ThreadRequest(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            RequestFuture<JSONObject> futureResultCode = RequestFuture.newFuture();
            JsonObjectRequest postIdChat = new JsonObjectRequest("https://api1.messenger.example:81/user/contact-sync?",
                    jsMainObject,
                    futureResultCode,
                    futureResultCode) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley calls this when it sends the request, so the header uses the token
                    // stored in preferences at that moment.
                    return Authentication.sharedAuthentication(mContext).getAuthenticationHeader(prefferences.getTokenKey());
                }
            };
            // Sets a 60-second timeout, one retry and a backoff multiplier of 1; the wait below
            // still gives up after 30 seconds.
            postIdChat.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            postIdChat.setTag("tag_request_code");
            ServiceManager.getInstance(mContext).addToRequestQueue(postIdChat);
            try {
                // Blocks the background worker for up to 30 seconds until Volley delivers a
                // response or an error to the future.
                return futureResultCode.get(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
