package com.nortedor.mmps.network;

import android.os.Handler;
import android.os.Looper;

import com.b.a.f;
import com.b.a.p;
import com.b.a.v;
import com.b.a.x;
import com.b.a.z;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.utilities.AppConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

/**
 * Sends prepared requests and hands back either the response body or the failure message, together
 * with the caller's tag, so one callback can tell its requests apart.
 */
public class ApiClient {

    /**
     * Failures are posted to the main looper, but onSuccess runs on whatever thread delivers the
     * response; callers must move UI work to the UI thread themselves.
     */
    public void execute(final x req, final ResponseCallback callback, final String tag) {
        v client = new v();
        // execute passes true here where postForm passes false; postDeviceRequest goes through
        // execute and shares this setting.
        client.a(true);
        // sessionTimeoutMs is read as milliseconds.
        client.a(AppConstants.sessionTimeoutMs, TimeUnit.MILLISECONDS);
        client.a(req).a(new f() {
            @Override
            public void a(x call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage(), tag);
                    }
                });
            }

            @Override
            public void a(z res) throws UnsupportedEncodingException {
                callback.onSuccess(res.e().e(), tag);
            }
        });
    }

    /**
     * groupCode is sent under the name "userid".
     */
    public void postForm(final String url, final String groupCode, final p formBody, final String tag, final ResponseCallback callback) {
        v client = new v();

        x request = new x.a_2()
                .a(url)
                .b("userid", groupCode)
                .a(formBody.a()).c();

        client.a(false);
        client.a(AppConstants.sessionTimeoutMs, TimeUnit.MILLISECONDS);
        client.a(request).a(new f() {
            @Override
            public void a(x call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage(), tag);
                    }
                });
            }

            @Override
            public void a(z res) throws UnsupportedEncodingException {
                callback.onSuccess(res.e().e(), tag);
            }
        });
    }

    public void postDeviceRequest(String url, String mobile, String deviceId, ResponseCallback callback, String tag) {

        p formBody = new p();
        formBody.a("deviceId", deviceId);
        // deviceType is always "Android".
        formBody.a("deviceType", "Android");

        x request = new x.a_2()
                .a(url)
                .b("mobile", mobile)
                .a(formBody.a()).c();

        execute(request, callback, tag);
    }
}
