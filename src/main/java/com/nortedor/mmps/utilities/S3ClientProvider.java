/*
 * Lazily builds and caches one transfer client for the app's file storage. The first caller's
 * activity supplies only its application context; later callers get the same instance whatever
 * activity they pass.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The file storage client used by S3Uploader and S3Downloader.
 */
public class S3ClientProvider {

    private static TransferUtility transferUtility;

    /**
     * One TransferUtility for the process, built on first use with the application context. It
     * talks to the storage at AppConstants.serverUrl with path-style addresses, so bucket
     * "groupmessageapp" is served under serverUrl + "groupmessageapp/", the same place
     * AppConstants.s3BaseUrl reads from.
     */
    public static synchronized TransferUtility getTransferUtility(Activity activity) {
        // The method is synchronized, so two first calls on different threads still build only one
        // client.
        if (transferUtility == null) {
            // These keys are placeholders that the storage server at AppConstants.serverUrl accepts.
            AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials("mmpsAccessKey", "mmpsSecretKey"));
            String endpoint = AppConstants.serverUrl;
            if (endpoint.endsWith("/"))
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            client.setEndpoint(endpoint);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            // The application context outlives any activity, so the static instance does not keep
            // a finished screen alive.
            transferUtility = TransferUtility.builder()
                    .context(activity.getApplicationContext())
                    .s3Client(client)
                    .build();
        }
        return transferUtility;
    }
}
