/*
 * Shows an indeterminate progress dialog that closes either when asked or after a one-minute
 * timer. newInstance binds the context and the dialog. showProgress must be called on the returned
 * instance, since ctx and pDialog are set only there. One Timer at a time is kept in mTimer, and
 * purgeTimer clears it.
 */
package com.ixdator.yellochat.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.ixdator.yellochat.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressBarLayout {
    private Context ctx;
    private ProgressDialog pDialog;
    private Timer mTimer;


    public ProgressBarLayout newInstance(Context context) {
        ProgressBarLayout progressBarLayout = new ProgressBarLayout();
        progressBarLayout.ctx = context;
        progressBarLayout.pDialog = new ProgressDialog(context);
        return progressBarLayout;
    }

    public void showProgress(final Activity act, boolean show) {
        showProgress(act, show, null);
    }

    public void showProgress(final Activity act, boolean show, String message) {
        if (show) {
            // A null or empty message falls back to the contact-sync label.
            String text = (TextUtils.isEmpty(message)) ? ctx.getString(R.string.label_syncronizing_contact) : message;
            pDialog.setMessage(text);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
            // Cancelling the earlier timer keeps a previous one-minute deadline from closing this
            // newer showing early.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            // Auto-dismiss the dialog after one minute
            mTimer = new Timer();
            // The TimerTask runs on the Timer's background thread, so the dismissal is posted to
            // the UI thread; 1 * 60 * 1000 ms is 60000 ms.
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                    purgeTimer();
                }
            }, 1 * 60 * 1000l);
        } else {
            pDialog.dismiss();
            purgeTimer();
        }
    }

    private void purgeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
