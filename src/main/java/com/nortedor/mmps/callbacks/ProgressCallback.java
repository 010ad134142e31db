package com.nortedor.mmps.callbacks;

/**
 * Receives the end of an S3Downloader download. S3Downloader calls onSuccess when the download
 * fails and onError when it has completed.
 */
public interface ProgressCallback {

    void onSuccess(String message, String fileName);

    void onError(String fileName);
}
