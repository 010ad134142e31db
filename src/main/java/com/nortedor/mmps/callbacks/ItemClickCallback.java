/*
 * A single-method callback, so a lambda can receive the picked profile.
 */
package com.nortedor.mmps.callbacks;

import com.nortedor.mmps.e.UserProfile;

/**
 * Receives the image picked for a profile dialog.
 */
public interface ItemClickCallback {

    void onItemClick(UserProfile picked);
}
