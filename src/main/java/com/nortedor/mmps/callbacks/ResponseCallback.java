package com.nortedor.mmps.callbacks;

/**
 * Receives the outcome of an ApiClient request, with the tag the caller sent it under.
 */
public interface ResponseCallback {

    /**
     * Runs on the thread that delivers the response, not on the UI thread.
     */
    void onSuccess(String response, String tag);

    /**
     * Posted to the main looper.
     */
    void onFailure(String message, String tag);
}
