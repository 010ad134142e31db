package com.nortedor.mmps.e;

import java.util.Date;

/**
 * All fields are optional and null until set. messageTime keeps the caller's Date object, so
 * changing that object changes the reminder.
 */
public class Reminder {
    private String userName;
    private Date messageTime;
    private String profilePicUrl;
    private String mobileNo;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
