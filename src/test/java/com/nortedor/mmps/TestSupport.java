/*
 * Static helpers that tests share, all tied to one server started lazily for the whole test
 * process. server() starts it and publishes its base address in the mmps.server system property;
 * api() and the helpers built on it send requests straight to that server, while signIn drives the
 * app itself through SplashActivity and waits for the result. Replies arrive off the main thread,
 * so waitUntil keeps running the main looper and polling until a condition holds. The state kept
 * across tests is the server and the last mobile number handed out.
 */
package com.nortedor.mmps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nortedor.mmps.activities.SplashActivity;
import com.nortedor.mmps.stub.StandInServer;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.AppController;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in server, waiting for replies that arrive on OkHttp's threads,
 * direct server calls to set up data, and signing in as the app does on a start.
 */
public final class TestSupport {

    /**
     * Created by the first server() call and kept for the rest of the process.
     */
    private static StandInServer server;
    /**
     * Counter behind newMobile; the first number given out is 9000000001, and each later one is
     * one higher.
     */
    private static long lastMobile = 9000000000L;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once and points the app's one setting at it. Call before the app
     * reads AppConstants.
     */
    public static synchronized String server() {
        try {
            // The method is synchronized, so tests on several threads still start only one server
            // and set the property once.
            if (server == null) {
                server = StandInServer.start(0);
                // This property is the app's one server setting, which is why it must be set
                // before AppConstants is first read.
                System.setProperty("mmps.server", server.baseUrl());
            }
        } catch (Exception e) {
            // A failure to start is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return server.baseUrl();
    }

    /** A 10-digit mobile number no other test uses. */
    public static synchronized String newMobile() {
        // Pre-increment, so the start value itself is never returned.
        return String.valueOf(++lastMobile);
    }

    public static void grantPermissions() {
        // Granting these up front lets the app's checks for them succeed without any prompt being
        // answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The ten-second deadline is on the wall clock, since the awaited replies come from real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever callbacks replies have posted to the main thread, so the
            // condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Calls the server directly, to set up what a test starts from. headersAndForm holds
     * name/value pairs; names starting with "h:" are headers, the rest form fields.
     */
    public static JSONObject api(String method, String path, String... headersAndForm) {
        try {
            // The path is appended to the base address after "api/", e.g. path "signIn" requests
            // base + "api/signIn".
            HttpURLConnection connection = (HttpURLConnection) new URL(server() + "api/" + path).openConnection();
            connection.setRequestMethod(method);
            StringBuilder form = new StringBuilder();
            // Entries are read in pairs; with an odd count the last name has no value and the call
            // fails with an exception.
            for (int i = 0; i < headersAndForm.length; i += 2) {
                String name = headersAndForm[i];
                if (name.startsWith("h:")) {
                    connection.setRequestProperty(name.substring(2), headersAndForm[i + 1]);
                } else {
                    // Name and value are URL-encoded and joined with '&', e.g. a value "a b" is
                    // sent as "a+b".
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                            .append('=').append(URLEncoder.encode(headersAndForm[i + 1], "UTF-8"));
                }
            }
            // A body is written only when there are form fields, so a call with only headers sends
            // none.
            if (form.length() > 0) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or more makes getInputStream throw, which surfaces as a
            // RuntimeException.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // The reply must be a JSON object; any other body also fails the call.
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates a user on the server (as a first sign-in does) and returns the user id. */
    public static String createUser(String mobile, String name) {
        // The reply holds the user id for the mobile given in the header; optString yields "" when
        // it has no userId.
        String userId = api("POST", "signIn", "h:mobile", mobile, "deviceId", "test-device", "deviceType", "Android")
                .optString("userId");
        // This second call sets the display name, with the other profile fields left empty.
        api("POST", "updateUserProfile", "h:userid", userId, "name", name, "email", "", "profileText", "",
                "profileImageFileName", "");
        return userId;
    }

    /** Creates a group on the server with userId in it under the given role; returns the group id. */
    public static String createGroup(String userId, String name, String role) {
        // The new group's id comes from the createGroup reply; joining is a separate call that
        // adds the user with the given role.
        String groupId = api("POST", "createGroup", "h:userid", userId, "name", name, "description", name + " notices",
                "companyId", AppConstants.companyId, "logoFileName", "", "invitationCode", "5684",
                "parentGroupId", "", "groupMasterAdminId", "").optString("groupId");
        api("POST", "joinGroup", "h:userid", userId, "h:companyid", AppConstants.companyId, "groupId", groupId,
                "role", role);
        return groupId;
    }

    /**
     * Signs mobile in the way the app does on a start with a stored, verified number: the stored
     * values, then SplashActivity. Returns the signed-in user's id.
     */
    public static String signIn(String mobile) {
        // Called first so the server address is set before the app reads its settings.
        server();
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // These stored values make the start look like one after a completed verification.
        app.saveVerifiedStatus(true);
        app.saveMobileNo(mobile);
        app.setFcmToken(FirebaseInstanceId.getInstance().getToken());
        grantPermissions();
        // Cleared so the wait below can only end on the repository this sign-in sets, not one left
        // by an earlier test.
        AppConstants.groupRepository = null;
        // setup() takes the activity through create, start and resume; its server calls then
        // finish on other threads.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil("sign-in", () -> AppConstants.groupRepository != null);
        // After the wait the repository is set, so this cannot be null.
        return AppConstants.groupRepository.getUserId();
    }

    /**
     * Answers the picker the activity last started for a result with a small JPEG file, as the
     * gallery does.
     */
    public static void pickImage(Activity activity) {
        try {
            // An 8x8 bitmap compressed as JPEG gives a real, decodable image file in the
            // activity's cache folder.
            File file = new File(activity.getCacheDir(), "picked.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Takes the next pending request the activity started for a result and answers it with
            // RESULT_OK and the file's Uri, as a gallery reply would arrive.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The HTTP status a plain GET of url gets, e.g. of a stored file's public address. */
    public static int httpStatus(String url) {
        try {
            // getResponseCode returns error codes such as 404 instead of throwing, so callers can
            // assert on them; only connection failures throw.
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
