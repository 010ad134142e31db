package com.nortedor.mmps.callbacks;

/**
 * Receives the end of an S3Uploader upload.
 */
public interface LifecycleCallback {

    /**
     * The upload completed.
     */
    void onReady();

    /**
     * The upload failed.
     */
    void onClose();
}
