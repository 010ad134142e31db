/*
 * Collects the text of an incoming SMS broadcast when its sender address contains the filter
 * string. It joins the matching parts in order and hands the joined body to one static listener
 * about a second later, through a Handler. The listener is shared by every receiver instance, so
 * the latest setListener call decides who gets the message. With no listener, or no matching part,
 * nothing is delivered.
 */
package com.nortedor.mmps.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.nortedor.mmps.callbacks.MessageCallback;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static so that it is shared across receiver instances. Each setListener call replaces it,
     * and null means delivery is skipped.
     */
    static MessageCallback listener;
    String senderFilter = "GRPMSG";

    public static void setListener(MessageCallback newListener) {
        listener = newListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            String smsSender = "";
            String smsBody = "";
            // only message parts from the expected sender are collected
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    smsSender = smsMessage.getDisplayOriginatingAddress();
                    // Each part is checked on its own, so in a mixed batch only the parts whose
                    // sender matches are concatenated.
                    if (smsSender.contains(senderFilter)) {
                        smsBody += smsMessage.getMessageBody();
                    }
                }
            } else {
                Bundle smsBundle = intent.getExtras();
                if (smsBundle != null) {
                    Object[] pdus = (Object[]) smsBundle.get("pdus");
                    if (pdus == null) {
                        return;
                    }

                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    // On this path only the first PDU's sender is checked, and that check decides
                    // for the whole batch.
                    if (messages.length > 0 && messages[0].getOriginatingAddress().contains(senderFilter)) {
                        for (SmsMessage message : messages) {
                            smsBody += message.getMessageBody();
                        }
                    }
                }
            }

            if (listener != null && !smsBody.isEmpty()) {
                deliverMessage(smsBody);
            }
        }
    }

    private void deliverMessage(final String message) {
        // A Handler built without a Looper binds to the calling thread's Looper, here the thread
        // running onReceive. listener is read when the Runnable runs, one second later, not when
        // it is posted.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        listener.onMessage(message);
                    }
                },
                1000);
    }
}
