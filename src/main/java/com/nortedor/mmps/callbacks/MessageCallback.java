/*
 * A single-method callback that receives the whole SMS body as one string.
 */
package com.nortedor.mmps.callbacks;

/**
 * Receives the body of an incoming OTP SMS.
 */
public interface MessageCallback {

    void onMessage(String smsBody);
}
