/*
 * Both outcomes carry the file name, so one receiver can track several downloads.
 */
package com.nortedor.mmps.callbacks;

/**
 * Receives the end of an S3Downloader download.
 */
public interface ProgressCallback {

    void onDownloadFailed(String message, String fileName);

    void onDownloaded(String fileName);
}
