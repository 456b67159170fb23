/*
 * Adds a contact by phone number from a small form. addContact, the ContactAdder entry point,
 * strips spaces from the typed id, checks that preferences hold an account JID and validates the
 * number with checkPhone. It then builds the full JID from the country code, the number and a
 * fixed domain, and hands it to addFriend. addFriend creates the roster entry, asks for a presence
 * subscription, opens the chat and its screen, and then finishes the host activity. requestVCard
 * loads a vCard on a worker thread and returns to the UI thread to call this fragment's own
 * OnVCardListener methods, tracking pending loads in vCardRequests.
 */
package com.ixdator.yellochat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountItem;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.connection.ConnectionThread;
import com.ixdator.yellochat.data.extension.vcard.OnVCardListener;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.roster.PresenceManager;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.helper.ContactAdder;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class ContactAddFriendFragment extends Fragment implements ContactAdder, OnVCardListener{

    /**
     * Accepted number lengths, inclusive at both ends: 9 to 15 characters pass.
     */
    private static final int maxLengthPhone = 15;
    private static final int minLengthPhone = 9;
    private EditText userView;
    private EditText edCountryCode,alias;
    private Prefferences preference;
    private String fullUser;
    private boolean checkPhoneNumber;
    /**
     * Bare JIDs whose vCard load is in progress; a concurrent set because the loader threads add
     * and remove entries.
     */
    private Set<String> vCardRequests = new ConcurrentSkipListSet<>();
    /**
     * Holds the message of the last failed check; a passing check leaves it unchanged.
     */
    public String status;

    public static ContactAddFriendFragment newInstance(){
        ContactAddFriendFragment fragment = new ContactAddFriendFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preference = Prefferences.getSharedPref(getActivity());
        View view = inflater.inflate(R.layout.contact_add_header,container,false);
        userView = (EditText) view.findViewById(R.id.contact_user);
        edCountryCode = (EditText) view.findViewById(R.id.edCc);
        alias = (EditText) view.findViewById(R.id.contact_name);
        return view;
    }

    @Override
    public void addContact() {
        // Spaces are removed from the typed id before it is passed with "@" to getStringIndexOf;
        // an empty result stops here with a prompt.
        String user = StringUtils.getStringIndexOf(StringUtils.getStringReplace(userView.getText().toString()," ",""),"@");
        if ("".equals(user)) {
            Toast.makeText(getActivity(), getString(R.string.comfirm_user_id), Toast.LENGTH_SHORT).show();
        } else {
            String account = preference.getAccountJid();
            if (account == null) {
                Toast.makeText(getActivity(), getString(R.string.EMPTY_ACCOUNT), Toast.LENGTH_SHORT).show();
            } else {
                // checkPhone returns an empty string for an accepted number and the error text
                // otherwise, which is shown as a toast.
                String finalResult = checkPhone(user);
                if(finalResult.equals("") && finalResult.length() == 0){
                    LogManager.e("ContactAddFriendFragment","add Friend");
                    fullUser = edCountryCode.getText().toString()+user+"@ec1.chat.example";
                    addFriend(account);
                }
                else{
                    Toast.makeText(getActivity(), finalResult, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Returns an empty string for a valid phone number, otherwise the error message
    public String checkPhone(String user)
    {
        // The leading zero test runs first, so "0812345678" fails on its zero though its ten
        // characters fit; otherwise 8 characters fail and 9 pass.
        String finalResult = "";
        String phoneNumber = user;
        if(phoneNumber.startsWith("0")){
            status = "Make sure you exclude zero prefix from your number";
            finalResult = status;
        }else{
            if(phoneNumber.length() < minLengthPhone || (phoneNumber.length() > maxLengthPhone)){
                status = "Check your phone number length";
                finalResult = status;
            }
            else{
                finalResult = "";
            }
        }

        return finalResult;
    }

    /**
     * Loads the contact's vCard off the UI thread and reports the result through onVCardReceived
     * or onVCardFailed on the UI thread.
     */
    private void requestVCard(final String account, String srcUser) {

        final String userBareJid = srcUser;
        AccountItem accountItem = AccountManager.getInstance().getAccount(account);

        final ConnectionThread connectionThread = accountItem.getConnectionThread();

        // Without an online status and a live connection thread nothing is requested, and the
        // failure callback runs at once on the calling thread.
        if (accountItem.getFactualStatusMode().isOnline() && connectionThread != null) {
            final VCardManager vCardManager = VCardManager.getInstanceFor(connectionThread.getXMPPConnection());

            Thread thread = new Thread("Get vCard user " + userBareJid + " for account " + account) {
                public void run() {
                    VCard vCard = null;
                    vCardRequests.add(userBareJid);
                    try {
                        LogManager.w(this, "userBareJid: " + userBareJid);
                        // loadVCard blocks on a network round trip, which is why it runs on its
                        // own thread.
                        vCard = vCardManager.loadVCard(userBareJid);
                    } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                        LogManager.w(this, "Error getting vCard: " + e.getMessage());
                    } catch (XMPPException.XMPPErrorException e) {
                        LogManager.w(this, "XMPP error getting vCard: " + e.getMessage() + e.getXMPPError());
                        if (e.getXMPPError().getCondition() == XMPPError.Condition.item_not_found) {
                            LogManager.w(this, "item_not_found: " + e.getMessage());
                        }
                    }
                    catch (ClassCastException e) {
                        LogManager.w(this, "ClassCastException: " + e.getMessage());
                    }
                    // Removal follows every caught error too, so the set does not keep a JID after
                    // a failed load.
                    vCardRequests.remove(userBareJid);

                    final VCard finalVCard = vCard;
                    Application.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null vCard stands for any of the caught failures above.
                            if (finalVCard == null) {
                                onVCardFailed(account, userBareJid);
                            }
                            else {
                                onVCardReceived(account, userBareJid, finalVCard);
                            }
                        }
                    });
                }
            };
            thread.start();
        } else {
            onVCardFailed(account, userBareJid);
        }
    }

    @Override
    public void onVCardReceived(String account, String bareAddress, org.jivesoftware.smackx.vcardtemp.packet.VCard vCard) {

        LogManager.e("ContactAddFriendragment","onVacrdReceived");

    }

    @Override
    public void onVCardFailed(String account, String bareAddress) {
        // Reports the failure as a toast using the host activity.
        Toast.makeText(getActivity(), "Contact not found",Toast.LENGTH_SHORT).show();

    }

    private void addFriend(String account){
        try {
            // The contact goes into one group with an empty name.
            List<String> groups = new LinkedList<>();
            groups.add("");
            // Roster entry first, then a subscription request, then the chat is opened and shown;
            // an exception at any step skips the remaining ones and is reported through
            // Application.onError.
            RosterManager.getInstance().createContact(account, fullUser, alias.getText().toString(), groups);
            PresenceManager.getInstance().requestSubscription(account, fullUser);
            MessageManager.getInstance().openChat(account, fullUser);
            getActivity().startActivity(ChatViewer.createSpecificChatIntent(getActivity(), account, fullUser));

        } catch (SmackException.NotLoggedInException e) {
            Application.getInstance().onError(R.string.NOT_CONNECTED);
        } catch (SmackException.NotConnectedException e) {
            Application.getInstance().onError(R.string.NOT_CONNECTED);
        }
        catch (XMPPException.XMPPErrorException e){
            Application.getInstance().onError(R.string.XMPP_EXCEPTION);
        } catch (SmackException.NoResponseException e) {
            Application.getInstance().onError(R.string.CONNECTION_FAILED);
        } catch (NetworkException e) {
            Application.getInstance().onError(e);
        }
        // The host activity closes whether the add succeeded or failed.
        getActivity().finish();
    }
}
