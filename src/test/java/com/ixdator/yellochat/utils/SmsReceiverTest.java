package com.ixdator.yellochat.utils;

import static com.ixdator.yellochat.TestSupport.smsPdu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SmsReceiver's rules: only senders on its list (written exactly, with the plus) count, only the
 * first PDU from such a sender is read, and the code is the last word, sent only to this app.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listedSendersOnlyAndTheLastWordIsTheCode() {
        SmsReceiver receiver = new SmsReceiver();

        receiver.onReceive(app, sms(smsPdu("+6281234567890", "Your code is 111111"),
                smsPdu("6280000000001", "Your code is 222222")));
        assertEquals(Arrays.asList(), codes());

        receiver.onReceive(app, sms(smsPdu("+6281234567890", "Your code is 111111"),
                smsPdu("+6280000000002", "Kode verifikasi YelloChat: AB12"),
                smsPdu("+6280000000003", "Your code is 333333")));
        assertEquals(Arrays.asList("AB12"), codes());

        receiver.onReceive(app, sms(smsPdu("+6280000000013", "444444")));
        assertEquals(Arrays.asList("444444"), codes());
    }

    private static Intent sms(byte[]... pdus) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", (Object[]) pdus);
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** The codes broadcast since the last call (each only to this app's package). */
    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.ixdator.yellochat.pv.smsreceived".equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getPackage());
                codes.add(intent.getStringExtra("messagereceived"));
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return codes;
    }
}
