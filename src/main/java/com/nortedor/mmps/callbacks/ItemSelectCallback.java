/*
 * A single-method callback. Receivers should check the profile's fields before use, since it may
 * be empty.
 */
package com.nortedor.mmps.callbacks;

import com.nortedor.mmps.e.UserProfile;

/**
 * Receives the image picked for the group dialog. The profile may be empty when nothing was
 * picked.
 */
public interface ItemSelectCallback {

    void onItemSelected(UserProfile picked);
}
