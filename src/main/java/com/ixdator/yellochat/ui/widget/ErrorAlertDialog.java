package com.ixdator.yellochat.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdator.yellochat.R;

/**
 * Shows an error message in a dialog with one OK button. Only one dialog is kept: showing a new
 * message closes the previous one.
 */
public class ErrorAlertDialog {

    private final Context context;
    private AlertDialog alertDialog;

    public ErrorAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * The dialog is built on the given context (the screen that is showing), falling back to the
     * one given to the constructor when it is null.
     */
    public void showErrorDialogWithMessage(String message, Context context) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context != null ? context : this.context);
        builder.setTitle(R.string.error_dialog_title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
