/*
 * Asks the user to confirm the mobile number passed in by the previous screen before an OTP is
 * requested. onCreate reads the mobileNo, otp and FCMToken extras. The confirm tap calls sendOtp,
 * which, when online, shows a loading dialog and sends a GET with the number in the mobileno
 * header. A reply with statusCode 0 opens MobileVerification with the number, the new otp and the
 * FCM token, and other codes toast a description. Close and edit both return to Login carrying the
 * number and the otp from the incoming intent.
 */
package com.nortedor.mmps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationActivity extends AppCompatActivity implements View.OnClickListener, ResponseCallback {
    String fcmToken;
    LoadingDialog progressDialog;
    protected TextView phoneNoText;
    String mobileNo;
    /**
     * The otp from the launching intent; it is only forwarded to Login, because verification uses
     * the otp from the server reply.
     */
    String otp;

    /**
     * The parameter shadows the otp field, so MobileVerification receives the fresh value from the
     * reply.
     */
    private void openVerification(String otp) {
        Intent verification = new Intent(this, MobileVerification.class);
        verification.putExtra("mobileNo", this.mobileNo);
        verification.putExtra("otp", otp);
        verification.putExtra("FCMToken", this.fcmToken);
        startActivity(verification);
        // finish removes this screen, so going back from verification does not return here.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Sends the user back to Login with the number and the otp received earlier.
     */
    private void openLogin() {
        Intent login = new Intent(this, Login.class);
        login.putExtra("mobileNo", this.mobileNo);
        login.putExtra("otp", this.otp);
        startActivity(login);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void initViews() {
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivEditPhoneNo).setOnClickListener(this);
        findViewById(R.id.ivConfirm).setOnClickListener(this);
        this.phoneNoText = (TextView) findViewById(R.id.tvConfirmPhoneNo);
    }

    private void sendOtp() {
        if (new NetworkChecker(this).isOnline()) {
            if (this.progressDialog == null) {
                this.progressDialog = new LoadingDialog(this);
            } else {
                this.progressDialog.resumeRotation();
            }
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // The number travels in the mobileno header, and this activity handles the reply.
            Request okRequest = new Request.Builder().url(AppConstants.sendOtpUrl).header("User-Agent", "OkHttp Headers.java").header("mobileno", this.mobileNo).get().build();
            new ApiClient().execute(okRequest, this, "sentSMS");
            return;
        }
        new AutoHideAlertDialog(this, "Alert!", getResources().getString(R.string.noInternetConnectionMessage)).show();
    }

    @Override
    public void onSuccess(final String response, String responseType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConfirmationActivity.this.progressDialog != null) {
                    ConfirmationActivity.this.progressDialog.dismissProgress();
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("statusCode") == 0) {
                        ConfirmationActivity.this.openVerification(responseJson.getString("otp"));
                        return;
                    }
                    // A reply without "description" falls back to a fixed message.
                    final String description = responseJson.has("description") ? responseJson.getString("description") : "Otp sending fail please try again or contact your Admin.";
                    // This code already runs on the UI thread, so runOnUiThread runs the toast
                    // immediately.
                    ConfirmationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ConfirmationActivity.this, description, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks statusCode or otp, shows the
                    // invalid-reply alert.
                    e.printStackTrace();
                    new AutoHideAlertDialog(ConfirmationActivity.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
                }
            }
        });
    }

    @Override
    public void onFailure(final String errorText, String responseType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConfirmationActivity.this.progressDialog != null) {
                    ConfirmationActivity.this.progressDialog.dismissProgress();
                }
                Toast.makeText(ConfirmationActivity.this, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
            // Close and edit share one path: both leave for Login.
            case R.id.ivEditPhoneNo:
                openLogin();
                return;
            case R.id.ivConfirm:
                sendOtp();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        initViews();
        // Each extra is optional; a missing mobileNo leaves the number label with its layout text.
        if (getIntent().hasExtra("mobileNo")) {
            this.mobileNo = getIntent().getStringExtra("mobileNo");
            this.phoneNoText.setText(this.mobileNo);
        }
        if (getIntent().hasExtra("otp")) {
            this.otp = getIntent().getStringExtra("otp");
        }
        if (getIntent().hasExtra("FCMToken")) {
            this.fcmToken = getIntent().getStringExtra("FCMToken");
        }
    }
}
