/*
 * Serializable set of user id, image path and name, each null until set.
 * FragmentDrawer.updateProfileImage calls length() on the id, so a profile passed there needs a
 * non-null id.
 */
package com.nortedor.mmps.e;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String userId;
    private String imagePath;
    private String name;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
