package com.nortedor.mmps.callbacks;

import com.nortedor.mmps.e.UserProfile;

/**
 * Told by the profile dialogs what changed in the user's profile.
 */
public interface PreviewCallback {

    /**
     * The profile dialog was closed.
     */
    void onDismiss();

    /**
     * The server accepted the given name as the user's new name.
     */
    void onNameUpdated(String name);

    /**
     * The given file, already uploaded, is the user's new profile image; its userId is the stored
     * file name.
     */
    void onUserProfileSelected(UserProfile uploaded);
}
