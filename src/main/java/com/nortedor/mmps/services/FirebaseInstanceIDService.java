/*
 * Receives Firebase instance ID token refreshes and only logs the new token under the
 * "VoiceFbIIDSvc" tag.
 */
package com.nortedor.mmps.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("VoiceFbIIDSvc", "Refreshed token: " + refreshedToken);
    }
}
