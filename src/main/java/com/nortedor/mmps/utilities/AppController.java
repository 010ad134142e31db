/*
 * Keeps sign-in state in one private SharedPreferences file. Every getter reads, and every setter
 * writes, through preferences(). Setters use apply(), so a later read sees the value at once while
 * the write to disk happens in the background.
 */
package com.nortedor.mmps.utilities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application. Keeps the sign-in state across launches: whether the mobile number has been
 * verified, the number itself, and the device id (the push token) that sign-in sends.
 */
public class AppController extends Application {

    /**
     * Changing any of these names would strand values already stored under the old ones on
     * existing installs.
     */
    private static final String PREFS_NAME = "appPreferences";
    private static final String KEY_VERIFIED = "isMobileVerified";
    private static final String KEY_MOBILE = "mobileNo";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Fetched on each call. Android caches SharedPreferences by name, so every call returns the
     * same object.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isMobileVerified() {
        // False when the flag was never saved or after logout.
        return preferences().getBoolean(KEY_VERIFIED, false);
    }

    public void saveVerifiedStatus(boolean verified) {
        // apply() updates memory at once, so isMobileVerified sees the new value even before it
        // reaches disk.
        preferences().edit().putBoolean(KEY_VERIFIED, verified).apply();
    }

    /**
     * "" when no number is stored, never null.
     */
    public String getMobileNo() {
        return preferences().getString(KEY_MOBILE, "");
    }

    public void saveMobileNo(String mobileNo) {
        preferences().edit().putString(KEY_MOBILE, mobileNo).apply();
    }

    /**
     * The push token saved by setFcmToken, sent as the device id at sign-in; null before one
     * arrived. Not named getDeviceId: Context has an int getDeviceId() from API 34 on.
     */
    public String getFcmToken() {
        return preferences().getString(KEY_DEVICE_ID, null);
    }

    public void setFcmToken(String token) {
        preferences().edit().putString(KEY_DEVICE_ID, token).apply();
    }

    /**
     * Clears the verified flag and the number. The device id is kept: it belongs to the device,
     * and a number change signs in again without fetching a new token.
     */
    public void logout() {
        // One edit, so both removals are applied together.
        preferences().edit().remove(KEY_VERIFIED).remove(KEY_MOBILE).apply();
    }
}
