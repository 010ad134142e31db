/*
 * Answers whether the device is online by asking the connectivity service, on every call, for the
 * active network and its state.
 */
package com.nortedor.mmps.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected; false when there is none or it is unknown.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An unavailable connectivity service counts as offline instead of throwing.
        if (manager == null)
            return false;
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
