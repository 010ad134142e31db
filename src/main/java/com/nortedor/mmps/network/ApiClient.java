/*
 * Sends OkHttp requests asynchronously and reports each outcome to a ResponseCallback. Each call
 * carries a caller-chosen tag so one callback can tell its requests apart. Failures are posted to
 * the main looper, but response bodies are passed straight from OkHttp's callback thread, so
 * callers move UI work themselves. Each call builds a fresh OkHttpClient with the shared connect
 * timeout.
 */
package com.nortedor.mmps.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.utilities.AppConstants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Connection retry is on here. Any HTTP status, including error codes, reaches onSuccess with
     * the body text.
     */
    public void execute(final Request req, final ResponseCallback callback, final String tag) {
        OkHttpClient client = new OkHttpClient();
        client.setRetryOnConnectionFailure(true);
        // connectTimeoutMs is read as milliseconds.
        client.setConnectTimeout(AppConstants.connectTimeoutMs, TimeUnit.MILLISECONDS);
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage(), tag);
                    }
                });
            }

            @Override
            public void onResponse(Response res) throws IOException {
                // The body is read fully as a string on OkHttp's thread; status codes are not
                // checked before onSuccess.
                callback.onSuccess(res.body().string(), tag);
            }
        });
    }

    /**
     * userId is sent under the name "userid".
     */
    public void postForm(final String url, final String userId, final FormEncodingBuilder formBody, final String tag, final ResponseCallback callback) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("userid", userId)
                .post(formBody.build()).build();

        // Retry is off here, unlike execute, so OkHttp does not resend this POST after a
        // connection failure.
        client.setRetryOnConnectionFailure(false);
        client.setConnectTimeout(AppConstants.connectTimeoutMs, TimeUnit.MILLISECONDS);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage(), tag);
                    }
                });
            }

            @Override
            public void onResponse(Response res) throws IOException {
                callback.onSuccess(res.body().string(), tag);
            }
        });
    }

    /**
     * Posts deviceId with a fixed deviceType of Android and sends the mobile number as a header.
     * It goes through execute, so connection retry is on.
     */
    public void postDeviceRequest(String url, String mobile, String deviceId, ResponseCallback callback, String tag) {

        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("deviceId", deviceId);
        formBody.add("deviceType", "Android");

        Request request = new Request.Builder()
                .url(url)
                .addHeader("mobile", mobile)
                .post(formBody.build()).build();

        execute(request, callback, tag);
    }
}
