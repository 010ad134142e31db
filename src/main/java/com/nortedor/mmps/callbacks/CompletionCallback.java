/*
 * A single-method callback with no arguments, so one lambda can implement it.
 */
package com.nortedor.mmps.callbacks;

/**
 * Asks a member list to load itself again after members were added, changed or removed.
 */
public interface CompletionCallback {

    void onComplete();
}
