/*
 * Drives a phone-number verification screen: it shows the number passed in its arguments and runs
 * a one-minute countdown while waiting for a code. It then sends the code, typed by the user or
 * delivered by a local broadcast, to the server along with the device id. The server reply comes
 * back through onSuccess. On success it stores the token, registers the returned XMPP account with
 * AccountManager and opens AccountViewer; otherwise it shows an error dialog or a toast. The
 * receiver is registered in onStart and unregistered in onStop, and the countdown is cancelled in
 * onDestroy.
 */
package com.ixdator.yellochat.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.account.AccountType;
import com.ixdator.yellochat.data.model.Authorization;
import com.ixdator.yellochat.data.model.ErrorResult;
import com.ixdator.yellochat.data.model.JSONError;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.activity.AccountAdd;
import com.ixdator.yellochat.ui.activity.AccountViewer;
import com.ixdator.yellochat.ui.helper.PermissionsRequester;
import com.ixdator.yellochat.ui.widget.ErrorAlertDialog;
import com.ixdator.yellochat.utils.StringUtils;
import com.ixdator.yellochat.utils.VolleyCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jxmpp.util.XmppStringUtils;

/**
 * Implements VolleyCallBack so that Services calls onSuccess with the reply; onSuccess handles
 * only the tag_request_code tag when the body is non-null, and ignores replies with other tags.
 */
public class Verification extends Fragment implements VolleyCallBack {

    private static final String TAG = Verification.class.getSimpleName();

    private LinearLayout llProgressWait;

    private TextView tvNoTlp;

    private TextView tvMenit;

    private EditText edValCode;

    private ImageView ivEdit;

    private TextView tvWaiting;

    private LinearLayout llValidationCode;

    private Button btnSendValidation;

    private String bundlePhone;

    private String bundleFullname;

    private ErrorAlertDialog errorAlertDialog;

    // android built in classes for telephony operations
    private TelephonyManager mTelephony;

    private String imeiId;

    private Prefferences prefferences;

    private String account;

    private ProgressBar progressWaiting;

    /**
     * Sixty thousand milliseconds, one minute, serves both as the countdown length and as the
     * progress bar maximum, so the bar's progress is simply elapsed milliseconds.
     */
    private long startTime = 60000;

    private CountDownTimer timer;

    private ProgressDialog progressDialog;

    /**
     * The keys phone and fullname must match the ones read back in onCreate.
     */
    public static Verification newInstance(String sPhone, String sFullname) {
        Verification f = new Verification();

        // Supply input as an argument.
        Bundle arguments = new Bundle();
        arguments.putString("phone", sPhone);
        arguments.putString("fullname", sFullname);
        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefferences = Prefferences.getSharedPref(getActivity());

        Bundle args = getArguments();
        // args is read without a null check, so the fragment must be built through newInstance or
        // otherwise be given arguments.
        bundlePhone = args.getString("phone", null);
        bundleFullname = args.getString("fullname", null);

        // Request code 1 must match case 1 in onRequestPermissionsResult; the device id is read
        // here only when the requester returns true.
        if (PermissionsRequester.requestReadPhoneStatePermission(this, 1)) {
            checkPermissionTelephony();
        }
    }

    // reads the device id once the phone state permission is granted
    private void checkPermissionTelephony() {

        mTelephony = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);

        // If neither this method nor the grant branch runs, imeiId stays null and is passed on
        // as-is to Services.fetchAuthoritation.
        imeiId = mTelephony.getDeviceId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // The grant path repeats the same two reads as checkPermissionTelephony.
                if (PermissionsRequester.isPermissionGranted(grantResults)) {
                    mTelephony = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
                    imeiId = mTelephony.getDeviceId();

                } else {
                    Toast.makeText(getActivity(),
                            "Cannot access phone state because we don't have permission",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.verification_phone, container, false);

        initUserInterface(view);
        return view;
    }

    private void initUserInterface(View view) {
        progressDialog = new ProgressDialog(getActivity());
        errorAlertDialog = new ErrorAlertDialog(getActivity());

        llProgressWait = (LinearLayout) view.findViewById(R.id.llProgress);
        tvNoTlp = (TextView) view.findViewById(R.id.tvNoTlp);
        tvMenit = (TextView) view.findViewById(R.id.tvMenit);
        edValCode = (EditText) view.findViewById(R.id.edValCode);
        progressWaiting = (ProgressBar) view.findViewById(R.id.progressWaiting);

        llProgressWait = (LinearLayout) view.findViewById(R.id.llProgress);
        tvNoTlp = (TextView) view.findViewById(R.id.tvNoTlp);
        tvMenit = (TextView) view.findViewById(R.id.tvMenit);
        edValCode = (EditText) view.findViewById(R.id.edValCode);

        ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
        btnSendValidation = (Button) view.findViewById(R.id.btnSendValidation);
        llValidationCode = (LinearLayout) view.findViewById(R.id.llValidationCode);
        tvWaiting = (TextView) view.findViewById(R.id.tvWaiting);

        // A plus sign is prepended for display, so a stored 12345 shows as +12345.
        tvNoTlp.setText("+" + bundlePhone);


        // The remaining milliseconds are formatted as a Date, so only its minute and second fields
        // are shown in the mm : ss shape.
        DateFormat df = new SimpleDateFormat("mm ':' ss");
        // Ticks once per 1000 ms over startTime.
        timer = new CountDownTimer(startTime, 1000) {
            public void onTick(long millisUntilFinished) {
                tvMenit.setText(df.format(new Date(millisUntilFinished)));

                progressWaiting.setIndeterminate(false);
                progressWaiting.setMax((int) startTime);
                // Progress is elapsed time, e.g. with 45000 ms left, 60000 minus 45000 gives
                // 15000, a quarter of the bar.
                int progress = (int) (startTime - millisUntilFinished);
                progressWaiting.setProgress(progress);
            }

            // On expiry the bar is filled and any progress dialog is dismissed. The code entry row
            // is revealed, and the failure label shows in red only when no code has been entered.
            public void onFinish() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMenit.setText("00 : 00");
                        progressWaiting.setProgress((int) startTime);
                        checkLoading();
                        llValidationCode.setVisibility(View.VISIBLE);
                        if (edValCode.getText().toString().length() == 0) {
                            tvWaiting.setText(getString(R.string.label_validation_failed));
                            tvWaiting.setTextColor(Color.RED);
                        }
                    }
                });
            }
        }.start();

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon finishes the hosting activity rather than changing anything inside
                // this fragment.
                getActivity().finish();
            }
        });

        btnSendValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed codes are uppercased before sending, so abc1 goes out as ABC1; codes from
                // the broadcast path are sent unchanged.
                if (StringUtils.isNotNull(edValCode.getText().toString())) {
                    sendAuhorization(bundlePhone, edValCode.getText().toString().toUpperCase(), imeiId);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.label_validation_not_empty),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void registerUser(String jid, String password, boolean newuser) {
        // Takes the first registered account type, so the list must not be empty.
        AccountType accountType = AccountManager.getInstance().getAccountTypes().get(0);

        try {
            // On NetworkException the error goes to Application and the method returns before
            // saving, setting a result or navigating, so the user stays on this screen.
            account = AccountManager.getInstance().addAccount(jid, password, accountType, false, true, false, newuser);
        } catch (NetworkException e) {
            Application.getInstance().onError(e);
            return;
        }

        prefferences.saveAccountJid(account);

        // The result is set before finish so the activity that launched the host gets the new
        // account back.
        getActivity().setResult(Activity.RESULT_OK, AccountAdd.createAuthenticatorResult(account));
        Intent intent = new Intent(AccountViewer.CreateAccountVerificationIntent(getActivity(), account, true, bundleFullname, bundlePhone));

        startActivity(intent);
        getActivity().finish();
    }

    private void sendAuhorization(String phone, String msg, String imei) {
        // The dialog is dismissed by checkLoading, either in onSuccess or when the countdown
        // finishes.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        Services.fetchAuthoritation(getActivity(), "phone", phone, imei, msg, this);
    }

    @Override
    public void onSuccess(String respone, String tag, VolleyError error) {
        // The loading dialog is dismissed first, whatever the outcome.
        checkLoading();
        if (respone != null) {
            if (tag.equals("tag_request_code")) {

                Authorization json = new GsonBuilder().create().fromJson(respone, Authorization.class);

                // Success needs success to equal 1 exactly. The error branch only checks that it
                // contains 0, so 10 also goes there, while a value such as 2 shows nothing.
                if (json != null && json.success.equals("1")) {
                    Authorization authData = json.data;
                    if (authData != null) {
                        // if success load the data
                        Authorization authorization = new Authorization();
                        authorization.jid = authData.jid;
                        authorization.token = authData.token;
                        authorization.password = authData.password;
                        authorization.newuser = authData.newuser;

                        LogManager.e(TAG, "jid : " + authorization.jid);
                        LogManager.e(TAG, "newuser : " + authorization.newuser);

                        prefferences.saveTokenKey(authorization.token);

                        // Only the local part of the JID is sent, e.g. alice@host becomes alice;
                        // this fragment is again the callback for that upload.
                        Services.sendTokenGcm(getActivity(), XmppStringUtils.parseLocalpart(authorization.jid), "", prefferences.getTokenFcmKey(), this);
                        // newuser equal to 1 maps to true; any other value maps to false.
                        registerUser(authorization.jid, authorization.password, authorization.newuser == 1 ? true : false);
                    }
                } else if (json != null && json.success.contains("0")) {
                    // The same body is parsed again as ErrorResult, and the message comes from its
                    // nested errors object.
                    ErrorResult jsonError = new GsonBuilder().create().fromJson(respone, ErrorResult.class);
                    ErrorResult authData = jsonError.errors;
                    if (authData != null) {
                        errorAlertDialog.showErrorDialogWithMessage(authData.message, getActivity());
                    }
                }
            }
        } else {
            // A null body means the request failed; statusCode stays 0 when there is no network
            // response.
            int statusCode = 0;
            if (error.networkResponse != null)
                statusCode = error.networkResponse.statusCode;
            // The body is parsed only when there is a response with a non-200 status and data;
            // every other failure gets the no-network toast.
            if (error.networkResponse != null && statusCode != 200 && error.networkResponse.data != null) {
                JSONError errorResponse = JSONError.createErrorFromString(new String(error.networkResponse.data));

                // Statuses 500 and 401 get fixed messages; any other status shows the parsed
                // JSONError as text.
                if (statusCode == 500) {
                    final String timeOut = "Connection timed out";
                    errorAlertDialog.showErrorDialogWithMessage(timeOut, getActivity());
                } else if (statusCode == 401) {
                    final String sessionExpire = "Validasi code expired";
                    errorAlertDialog.showErrorDialogWithMessage(sessionExpire, getActivity());
                } else {
                    errorAlertDialog.showErrorDialogWithMessage(errorResponse.toString(), getActivity());
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a later onFinish from calling getActivity after the fragment is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    protected void initReceiver() {
        IntentFilter iFilter = new IntentFilter();
        // This action string must match the one checked in VerificationReceiver.onReceive.
        iFilter.addAction("com.ixdator.yellochat.pv.smsreceived");

        mReceiver = new VerificationReceiver();
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, iFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart builds a new receiver and replaces mReceiver, and onStop unregisters it,
        // keeping registrations paired.
        initReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);
    }

    private class VerificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            // The broadcast counts only with the expected action and non-null extras carrying a
            // non-empty messagereceived string.
            if (action.equals("com.ixdator.yellochat.pv.smsreceived") && (extras != null)) {
                String message = extras.getString("messagereceived");
                if (StringUtils.isNotNull(message)) {
                    // The received code is shown and locked, the waiting area is hidden and the
                    // code is submitted at once. Cancelling the timer keeps onFinish from later
                    // showing the failure label.
                    llValidationCode.setVisibility(View.VISIBLE);
                    edValCode.setText(message);
                    edValCode.setEnabled(false);
                    llProgressWait.setVisibility(View.INVISIBLE);
                    sendAuhorization(bundlePhone, message, imeiId);

                    timer.cancel();
                }
            }
        }
    }

    private void checkLoading() {
        // Guarded because the countdown finish and every reply path can all try to dismiss the
        // same dialog.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Set in initReceiver on each start, and checked for null in onStop before unregistering.
     */
    private VerificationReceiver mReceiver;

}
