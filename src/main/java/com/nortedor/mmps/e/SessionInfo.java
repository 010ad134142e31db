package com.nortedor.mmps.e;

import java.io.Serializable;

/**
 * Serializable session state. loggedIn starts false and every string starts null until its setter
 * runs.
 */
public class SessionInfo implements Serializable {

    private String clientId;
    private String sessionKey;
    private String deviceId;
    private String pushToken;
    private String appVersion;
    private String osVersion;
    private String locale;

    private boolean loggedIn;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Only records the flag; it neither clears nor requires sessionKey.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * sessionKey is held as given, with no format check.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
