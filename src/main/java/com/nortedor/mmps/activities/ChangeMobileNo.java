/*
 * Lets a user enter a new mobile number and request an OTP for it. A tap on the next layout runs
 * submitNumber: the number must pass validateInput, differ from the number stored in
 * AppController, and the device must be online. Only then does a loading dialog appear and a GET
 * to sendOtpUrl carry the number in a mobileno header. onSuccess parses the JSON reply: statusCode
 * 0 ends the session and opens MobileVerification with the otp, number and FCM token, and any
 * other code toasts the description. Network failures toast the error text.
 */
package com.nortedor.mmps.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.AppController;
import com.nortedor.mmps.utilities.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileNo extends AppCompatActivity implements View.OnClickListener, ResponseCallback {
    protected EditText mobileInput;
    protected AppCompatButton nextButton;
    protected LinearLayout nextButtonLayout;
    private LoadingDialog progressDialog;
    protected TextView titleText;

    private void openVerification(String otp) {
        ((AppController) getApplicationContext()).logout();
        Intent intent = new Intent(getApplicationContext(), MobileVerification.class);
        intent.putExtra("otp", otp);
        intent.putExtra("mobileNo", this.mobileInput.getText().toString());
        // The FCM token is read from AppController and handed to MobileVerification along with the
        // otp and the typed number.
        intent.putExtra("FCMToken", ((AppController) getApplicationContext()).getFcmToken());
        if (this.nextButton != null) {
            this.nextButton.setEnabled(true);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    private void submitNumber() {
        if (!validateInput()) {
            showVerificationFailed();
        } else if (this.mobileInput.getText().toString().equals(((AppController) getApplicationContext()).getMobileNo())) {
            new AutoHideAlertDialog(this, "Alert!", ((AppController) getApplicationContext()).getMobileNo() + " this phone number is already register").show();
        } else {
            // When offline, no request is made and the no-connection alert is shown instead.
            if (new NetworkChecker(this).isOnline()) {
                if (this.progressDialog == null) {
                    this.progressDialog = new LoadingDialog(this);
                } else {
                    this.progressDialog.resumeRotation();
                }
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                // The number travels in the mobileno header of a GET, and this activity is the
                // callback for the reply.
                Request okRequest = new Request.Builder().url(AppConstants.sendOtpUrl).header("User-Agent", "OkHttp Headers.java").header("mobileno", this.mobileInput.getText().toString()).get().build();
                new ApiClient().execute(okRequest, this, "sentSMS");
                return;
            }
            new AutoHideAlertDialog(this, "Alert!", getResources().getString(R.string.noInternetConnectionMessage)).show();
        }
    }

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.tvChangeMobText);
        this.mobileInput = (EditText) findViewById(R.id.edtMobileNo);
        this.nextButtonLayout = (LinearLayout) findViewById(R.id.llNextButton);
        this.nextButtonLayout.setOnClickListener(this);
    }

    private boolean validateInput() {
        boolean valid = true;
        String mobileNumber = this.mobileInput.getText().toString();
        // setError with a drawable draws the icon only if its bounds are set, so they are sized to
        // the icon's intrinsic width and height.
        Drawable errorDrawable = getResources().getDrawable(R.drawable.ic_action_error_red);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        if (mobileNumber.isEmpty()) {
            this.mobileInput.setError("Enter a valid phone number", errorDrawable);
            valid = false;
        } else {
            this.mobileInput.setError(null);
        }
        // Only the character count is checked here. An empty string fails this check too, so its
        // first message is replaced by this one. For example, 5 characters fail and 10 pass.
        if (mobileNumber.length() < 6 || mobileNumber.length() > 10) {
            this.mobileInput.setError("Between 6 and 10 numeric characters", errorDrawable);
            return false;
        }
        this.mobileInput.setError(null);
        return valid;
    }

    @Override
    public void onSuccess(final String response, String responseType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ChangeMobileNo.this.progressDialog != null) {
                    ChangeMobileNo.this.progressDialog.dismissProgress();
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // statusCode 0 carries the OTP in "otp"; any other code carries a
                    // "description" that is shown as a toast.
                    if (responseJson.getInt("statusCode") == 0) {
                        ChangeMobileNo.this.openVerification(responseJson.getString("otp"));
                    } else {
                        Toast.makeText(ChangeMobileNo.this, responseJson.getString("description"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new AutoHideAlertDialog(ChangeMobileNo.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
                }
            }
        });
    }

    @Override
    public void onFailure(final String errorText, String responseType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ChangeMobileNo.this.progressDialog != null) {
                    ChangeMobileNo.this.progressDialog.dismissProgress();
                }
                Toast.makeText(ChangeMobileNo.this, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Toasts the failure and re-enables the next button if one is bound.
     */
    public void showVerificationFailed() {
        Toast.makeText(getBaseContext(), "Verification failed", Toast.LENGTH_LONG).show();
        if (this.nextButton != null) {
            this.nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llNextButton:
                submitNumber();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_change_mobile_no);
        initViews();
    }
}
