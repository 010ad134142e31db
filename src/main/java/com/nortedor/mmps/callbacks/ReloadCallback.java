/*
 * A no-argument, single-method callback, which a lambda or method reference fits.
 */
package com.nortedor.mmps.callbacks;

/**
 * Asks the group screen to load its group list again after a group was created or changed.
 */
public interface ReloadCallback {

    void onReload();
}
