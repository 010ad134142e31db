package com.nortedor.mmps.callbacks;

/**
 * Receives the end of an S3Uploader upload.
 */
public interface LifecycleCallback {

    /**
     * The upload completed.
     */
    void onUploadComplete();

    /**
     * The upload failed.
     */
    void onUploadFailed();
}
