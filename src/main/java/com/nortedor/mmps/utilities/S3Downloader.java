/*
 * Downloads an S3 object from the "groupmessageapp" bucket into the app's videos directory, using
 * the key as the file name, and reports the result through a ProgressCallback. Before starting,
 * download resolves the target path canonically and fails at once if the key would put the file
 * outside that directory. While the transfer runs, its listener passes errors and the FAILED and
 * COMPLETED states to the callback.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.nortedor.mmps.callbacks.ProgressCallback;

import java.io.File;
import java.io.IOException;

public class S3Downloader {
    private TransferUtility transferUtility;
    /**
     * The listener reads callback and fileName when events arrive, so each call to download
     * replaces what earlier, still-running transfers report through.
     */
    ProgressCallback callback;
    Activity activity;
    String fileName;
    public S3Downloader(Activity activity){
        transferUtility = S3ClientProvider.getTransferUtility(activity);
        this.activity = activity;
    }

    public void download(String key, ProgressCallback callback){
        this.callback = callback;
        this.fileName = key;
        StorageHelper storageHelper = new StorageHelper();
        String directory = storageHelper.getVideosDirectory();
        File file = new File(directory+key);
        boolean inside;
        try {
            inside = isInsideDirectory(directory, file);
        } catch (IOException e) {
            // An I/O error while resolving paths is treated as outside, so the download is
            // refused.
            inside = false;
        }
        if (!inside) {
            callback.onDownloadFailed("Downloading failed",key);
            return;
        }
        TransferObserver observer = transferUtility.download(
                "groupmessageapp",
                key,
                file
        );
        observer.setTransferListener(new DownloadListener());
    }

    private static boolean isInsideDirectory(String directory, File file) throws IOException {
        String basePath = new File(directory).getCanonicalPath();
        // A directory given with a trailing separator must match as a whole folder. With
        // "/data/videos/", a key "../x.mp4" resolves to "/data/x.mp4", which does not start with
        // "/data/videos/", so the download is refused.
        boolean isFolder = directory.isEmpty() || directory.endsWith(File.separator) || directory.endsWith("/");
        if (isFolder && !basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private class DownloadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            callback.onDownloadFailed(e.getMessage(),fileName);
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d("ProfileUpload", "onStateChanged: " + id + ", " + newState);
            // Only FAILED and COMPLETED reach the callback; other states are just logged.
            if(newState.name().equals("FAILED"))
                callback.onDownloadFailed("Downloading failed",fileName);
            else if(newState.name().equals("COMPLETED"))
                callback.onDownloaded(fileName);
        }


    }

}
