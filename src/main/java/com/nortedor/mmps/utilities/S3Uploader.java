/*
 * Uploads a local file to the "groupmessageapp" S3 bucket under a given key, with public-read
 * access, using the TransferUtility from S3ClientProvider. The upload call stores the callback in
 * a field and attaches an UploadListener. That listener reports through the field when the
 * transfer completes or fails and only logs progress.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.nortedor.mmps.callbacks.LifecycleCallback;

import java.io.File;

public class S3Uploader {
    private TransferUtility transferUtility;
    /**
     * Each call to upload replaces this field, and every listener reads it when its event arrives.
     */
    LifecycleCallback callback;
    Activity activity;
    public S3Uploader(Activity activity){
        transferUtility = S3ClientProvider.getTransferUtility(activity);
        this.activity = activity;
    }

    public void upload(String filePath, String uploadKey, LifecycleCallback callback){
        File file = new File(filePath);
        this.callback = callback;
        TransferObserver observer = transferUtility.upload(
                "groupmessageapp",     /* The bucket to upload to */
                uploadKey,    /* The key for the uploaded object */
                file/* The file where the data to upload exists */,
                CannedAccessControlList.PublicRead
        );
        observer.setTransferListener(new UploadListener());
    }

    public class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            // Failure is reported through onUploadFailed before the error is logged.
            callback.onUploadFailed();
            Log.e("ProfileUpload", "Error during upload: " + id, e);
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            // The format prints total before current, the reverse of the parameter order.
            Log.d("ProfileUpload", String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d("ProfileUpload", "onStateChanged: " + id + ", " + newState);
            // Only COMPLETED reaches onUploadComplete. Other end states, such as CANCELED, produce no
            // callback.
            if(newState.name().equals("COMPLETED"))
                callback.onUploadComplete();
        }

    }

}
