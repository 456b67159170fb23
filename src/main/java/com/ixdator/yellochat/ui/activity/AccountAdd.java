/*
 * Collects a phone number and a full name, asks the server through Services for a registration
 * validation code, and swaps the form for the Verification fragment once the server reports
 * success. onCreate prefills the country code from the SIM. The Next button runs
 * requestValidationCode, which normalises and checks the input, stores phone and fullname, shows
 * the progress dialog and sends the request with this activity as the callback. onSuccess
 * dismisses the dialog and then shows either Verification or an error.
 */
package com.ixdator.yellochat.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.ixdator.lib.countrycode1.CountryCode;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.model.ErrorResult;
import com.ixdator.yellochat.data.model.JSONError;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.fragment.Verification;
import com.ixdator.yellochat.ui.widget.ErrorAlertDialog;
import com.ixdator.yellochat.utils.Constants;
import com.ixdator.yellochat.utils.VolleyCallBack;

/**
 * Registration by phone: takes the country code, the number and the full name, asks the server
 * for a validation code and then hosts the Verification fragment, which finishes the account.
 */
public class AccountAdd extends ManagedActivity implements VolleyCallBack {

    private static final String TAG = AccountAdd.class.getSimpleName();

    private EditText edCountryCode;
    private EditText edPhone;
    private EditText edFullname;
    private LinearLayout llForm;
    private ProgressDialog progressDialog;
    private ErrorAlertDialog errorAlertDialog;

    /**
     * Phone as the server knows it (country code then number) and the full name of the request
     * that is waiting for its answer.
     */
    private String phone;
    private String fullname;

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountAdd.class);
    }

    /**
     * The result Android's account manager expects from an add-account screen: the new account's
     * name and its type.
     */
    public static Intent createAuthenticatorResult(String account) {
        Intent intent = new Intent();
        intent.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, account);
        intent.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE,
                AccountManager.getInstance().getAccountTypes().get(0).getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_add);

        setUpToolbar(getString(R.string.title_register), false);

        // Shown while the validation request runs and dismissed at the start of onSuccess.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        errorAlertDialog = new ErrorAlertDialog(this);

        llForm = (LinearLayout) findViewById(R.id.llForm);
        edCountryCode = (EditText) findViewById(R.id.edCountryCode);
        edPhone = (EditText) findViewById(R.id.edPhone);
        edFullname = (EditText) findViewById(R.id.edFullname);
        Button btnNext = (Button) findViewById(R.id.btnNext);

        edCountryCode.setText(String.valueOf(getSimCountryCode()));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestValidationCode();
            }
        });
    }

    /**
     * Country code of the SIM's mobile country code (the first three digits of the operator), or
     * of Constants.MCC_DEFAULT when there is no SIM or CountryCode does not know it.
     */
    private int getSimCountryCode() {
        CountryCode countryCode = new CountryCode();
        int mcc = Constants.MCC_DEFAULT;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager != null ? telephonyManager.getSimOperator() : null;
        // The sim operator string starts with the three-digit mobile country code: an operator
        // 51010 gives mcc 510. Shorter or non-numeric strings keep the default mcc.
        if (simOperator != null && simOperator.length() >= 3 && simOperator.substring(0, 3).matches("[0-9]+")) {
            mcc = Integer.parseInt(simOperator.substring(0, 3));
        }
        int code = countryCode.getCountryCode(mcc);
        // 0 means CountryCode has no entry for the mcc, so the default mcc's code is used instead.
        if (code == 0) {
            code = countryCode.getCountryCode(Constants.MCC_DEFAULT);
        }
        LogManager.i(TAG, "sim operator: " + simOperator + " mcc: " + mcc + " country code: " + code);
        return code;
    }

    private void requestValidationCode() {
        // Only digits are kept: "(+12)" gives "12".
        String countryCode = edCountryCode.getText().toString().replaceAll("[^0-9]", "");
        // "0812 345-678" and "812345678" are the same number: separators and the zero prefix go.
        String number = edPhone.getText().toString().replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        String name = edFullname.getText().toString().trim();

        // These checks run before phone and fullname are set, so a rejected form never overwrites
        // the values of a request still waiting for its answer.
        if (countryCode.length() == 0 || number.length() == 0) {
            Toast.makeText(this, getString(R.string.account_add_empty_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.length() == 0) {
            Toast.makeText(this, getString(R.string.account_add_empty_fullname), Toast.LENGTH_SHORT).show();
            return;
        }

        // The country code and the number are joined with no separator: "12" and "3456" send
        // "123456".
        phone = countryCode + number;
        fullname = name;
        progressDialog.show();
        Services.fetchValidateCodeRegister(this, "phone", phone, this);
    }

    @Override
    public void onSuccess(String response, String tag, VolleyError error) {
        // The dialog is dismissed first, even when the screen is finishing, so it is not left
        // showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A finishing screen shows no result at all.
        if (isFinishing()) {
            return;
        }
        if (response != null) {
            ErrorResult result = new GsonBuilder().create().fromJson(response, ErrorResult.class);
            // Success "1" opens Verification. Otherwise errors.message is shown, then message; a
            // result with neither shows nothing and the form stays.
            if (result != null && "1".equals(result.success)) {
                showVerification();
            } else if (result != null && result.errors != null) {
                errorAlertDialog.showErrorDialogWithMessage(result.errors.message, this);
            } else if (result != null && result.message != null) {
                errorAlertDialog.showErrorDialogWithMessage(result.message, this);
            }
        } else {
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                JSONError errorResponse = JSONError.createErrorFromString(new String(error.networkResponse.data));
                // A status of 500, or a body that JSONError cannot parse, shows a generic timeout
                // message; otherwise the parsed error's text is shown.
                if (error.networkResponse.statusCode == 500 || errorResponse == null) {
                    errorAlertDialog.showErrorDialogWithMessage("Connection timed out", this);
                } else {
                    errorAlertDialog.showErrorDialogWithMessage(errorResponse.toString(), this);
                }
            } else {
                // A failure with no response data is treated as having no network.
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The form is hidden and Verification takes its place; Verification's edit button finishes
     * this screen.
     */
    private void showVerification() {
        LogManager.i(TAG, "validation code sent to " + phone);
        llForm.setVisibility(View.GONE);
        // commitAllowingStateLoss lets the fragment be added even when the answer arrives after
        // the activity has saved its state, where commit would throw.
        getFragmentManager().beginTransaction()
                .replace(R.id.verificationContainer, Verification.newInstance(phone, fullname))
                .commitAllowingStateLoss();
    }
}
