/*
 * Picks a verification code out of incoming SMS. It walks the PDUs in the broadcast's "pdus" extra
 * and stops at the first one whose originating address is in a fixed sender set. From that PDU it
 * takes the last space-separated word of the body. It then rebroadcasts that word inside this app
 * as the "messagereceived" extra, with action com.ixdator.yellochat.pv.smsreceived. Messages from
 * any other sender are ignored.
 */
package com.ixdator.yellochat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ixdator.yellochat.data.LogManager;

import java.util.HashSet;
import java.util.Set;

public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Exact-match set of originating addresses, filled once when the class loads; a sender must
     * match an entry character for character, leading plus included.
     */
    private static Set<String> listValidSender = new HashSet<String>();
    private String phoneSender = null;
    private String message = null;

    static {
        listValidSender.add("+6280000000001");
        listValidSender.add("+6280000000002");
        listValidSender.add("+6280000000003");
        listValidSender.add("+6280000000004");
        listValidSender.add("+6280000000005");
        listValidSender.add("+6280000000006");
        listValidSender.add("+6280000000007");
        listValidSender.add("+6280000000008");

        listValidSender.add("+6280000000009");
        listValidSender.add("+6280000000010");
        listValidSender.add("+6280000000011");
        listValidSender.add("+6280000000012");
        listValidSender.add("+6280000000013");
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();
        if ( bundle != null )
        {
            // Each PDU is decoded and checked on its own, so a body split over several PDUs is
            // read only as far as the first part from a listed sender.
            final Object[] pdusObj = ( Object[] ) bundle.get( "pdus" );
            final SmsMessage[] message = new SmsMessage[ pdusObj.length ];
            for ( int i = 0; i < message.length; i++ )
            {
                message[ i ] = SmsMessage.createFromPdu( ( byte[] ) pdusObj[ i ] );
                phoneSender = message[ i ].getOriginatingAddress();
                if( phoneSender != null && isValidSender( phoneSender ) )
                {
                    // The return below ends the loop after this PDU, even when its body is null
                    // and nothing is broadcast.
                    this.message = message[ i ].getMessageBody();
                    if( this.message != null ) {

                        // the code is the last word of the message
                        String[] messageSplit = this.message.split( " " );
                        // Example: "Your code is 4821" yields "4821"; a body with no spaces is
                        // passed on whole.
                        this.message = messageSplit[ messageSplit.length - 1 ].trim();

                        Intent intent1 = new Intent();
                        intent1.putExtra( "messagereceived", this.message );
                        intent1.setAction( "com.ixdator.yellochat.pv.smsreceived" );
                        // setPackage limits delivery to receivers in this app's own package.
                        intent1.setPackage( context.getPackageName() );

                        LogManager.e( "=====-RESULT OK PHONE SENDER-=====", phoneSender );
                        LogManager.e( "=====RESULT OK SMS RECEIVER MESSAGE ===== ", "code received" );
                        context.sendBroadcast( intent1 );
                    }
                    return;
                }
            }
            return;
        }
    }

    private boolean isValidSender( String senderMsisdn )
    {
        return ( senderMsisdn == null ) ? false : listValidSender.contains( senderMsisdn );
    }
}
