/*
 * A single-method callback with no arguments, so a lambda can implement it.
 */
package com.nortedor.mmps.callbacks;

/**
 * Asks a message screen to fetch its messages again.
 */
public interface RefreshCallback {

    void onRefresh();
}
