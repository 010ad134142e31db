package com.nortedor.mmps.callbacks;

import com.nortedor.mmps.e.UserProfile;

/**
 * Lets other code update the profile shown in the drawer header.
 */
public interface SelectCallback {

    /**
     * Shows the image at the profile's local imagePath.
     */
    void updateProfileImage(UserProfile image);

    /**
     * Shows the given text as the profile name.
     */
    void updateUserName(String name);
}
