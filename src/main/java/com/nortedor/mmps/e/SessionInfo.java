package com.nortedor.mmps.e;

import java.io.Serializable;

/**
 * Serializable session state. active starts false and every string starts null until its setter
 * runs.
 */
public class SessionInfo implements Serializable {

    private String userId;
    private String userName;
    private String email;
    private String mobile;
    private String profileText;
    private String profileImageFileName;
    private String message;

    private boolean active;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only records the flag; it neither clears nor requires userName.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * userName is held as given, with no format check.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileImageFileName() {
        return profileImageFileName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProfileText(String profileText) {
        this.profileText = profileText;
    }

    public void setProfileImageFileName(String profileImageFileName) {
        this.profileImageFileName = profileImageFileName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
