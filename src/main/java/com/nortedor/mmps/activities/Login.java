/*
 * Lets the user enter a phone number, produce or reuse a one-time code, and hand both to
 * ConfirmationActivity together with the Firebase messaging token. onCreate binds the views and
 * reads the optional otp and mobileNo extras. It then starts the token lookup and installs a text
 * watcher that keeps mobileNoValid current. A click on the next button goes through that flag to
 * sendOtp, then validateMobileNo, then openConfirmation. The ResponseCallback methods handle a
 * signIn reply: a zero statusCode stores the session and opens MainActivity, and any other status
 * shows the server message.
 */
package com.nortedor.mmps.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.SessionInfo;
import com.nortedor.mmps.utilities.AppController;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.PhoneFormatter;
import com.nortedor.mmps.utilities.RandomHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener, ResponseCallback {


    /**
     * Number taken from the mobileNo extra in onCreate and written into the phone field.
     */
    String mobileNo;

    /**
     * Starts empty so that sendOtp generates a code. onCreate replaces it with the otp extra when
     * one is passed.
     */
    String otp = "";

    protected EditText phoneField;

    protected LinearLayout nextButton;

    protected LinearLayout innerView;

    /**
     * Filled by fetchFcmToken; on newer platforms this happens only when the asynchronous Firebase
     * call completes. openConfirmation forwards whatever the field holds at that moment, null
     * included.
     */
    String fcmToken;

    /**
     * Set by the text watcher on every edit. It is true only for exactly 10 characters that the
     * phone formatter accepts, and onClick uses it as the gate to sendOtp.
     */
    private boolean mobileNoValid;

    private LoadingDialog loadingDialog;

    /**
     * Routes next-button clicks to onClick and makes touches on the inner layout hide the
     * keyboard.
     */
    private void bindViews() {
        phoneField = (EditText) findViewById(R.id.edtMobileNo);

        nextButton = (LinearLayout) findViewById(R.id.llNextButton);

        innerView = (LinearLayout) findViewById(R.id.llInnerView);
        nextButton.setOnClickListener(this);

        KeyboardDismisser keyboardDismisser = new KeyboardDismisser();
        keyboardDismisser.setupTouchToHide(innerView, this);
    }

    /**
     * Does nothing when a token is already held. On API 18 and later the token arrives later
     * through the completion listener, which also stores it in AppController, so the value
     * returned right away can still be null. On older platforms the token is read at once and
     * replaced by a fixed string when absent.
     */
    private String fetchFcmToken() {
        if (fcmToken == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // use completeListener.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed lookup is logged and leaves fcmToken unchanged.
                        if (!task.isSuccessful()) {
                            Log.w(fcmToken, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        fcmToken = task.getResult().getToken();

                        ((AppController) getApplicationContext()).setFcmToken(fcmToken);
                    }
                });
            } else {
                // older version.
                fcmToken = FirebaseInstanceId.getInstance().getToken();
                if (fcmToken == null)
                    fcmToken = "fakeFCMToken";

            }
        }
        return fcmToken;
    }

    /**
     * Runs two checks in turn, and each one sets or clears the field error, so the later check
     * decides what the field shows. Example: 12345 passes the empty check and clears the error,
     * then fails the 6 to 10 length range, so the range message shows and false is returned. An
     * empty entry fails both checks, giving err 2.
     */
    private boolean validateMobileNo() {
        final String phoneNumber = phoneField.getText().toString();
        int err = 0;
        // setError with an icon needs the drawable's bounds set first, so the icon is sized to its
        // intrinsic width and height.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_error_red);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (phoneNumber.isEmpty()) {
            phoneField.setError("Enter a valid phone number", drawable);
            err++;
        } else {
            phoneField.setError(null);
        }

        if (phoneNumber.length() < 6 || phoneNumber.length() > 10) {
            phoneField.setError("Between 6 and 10 numeric characters", drawable);
            err++;
        } else {
            phoneField.setError(null);
        }

        return err == 0;
    }

    @Override
    public void onSuccess(String response, final String tag) {
        // The reply is handled off the UI thread, so the loading dialog is dismissed through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.dismissProgress();
            }
        });
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("statusCode");

            // The message is read before the status is checked. A reply without it therefore
            // throws and ends in the invalid-reply dialog, even when statusCode is 0.
            final String message = jsonObject.getString("message");
            if (status == 0) {
                // A zero status with any other tag does nothing here.
                if (tag.equals("signIn")) {

                    // The verified flag and the typed number are saved before MainActivity starts.
                    // The session also goes into the static AppConstants.groupRepository, which
                    // MainActivity reads.
                    final SessionInfo sessionInfo = new JsonParser().parseUser(response);
                    ((AppController) getApplicationContext()).saveVerifiedStatus(true);
                    ((AppController) getApplicationContext()).saveMobileNo(phoneField.getText().toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("userInfo", sessionInfo);
                            AppConstants.groupRepository = sessionInfo;
                            startActivity(intent);
                            // Finishing removes Login from the back stack, so Back from
                            // MainActivity does not come back to it.
                            finish();
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(Login.this, "Alert!", message).show();
                    }
                });
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AutoHideAlertDialog(Login.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
                }
            });
        }
    }

    @Override
    public void onFailure(final String message, String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.dismissProgress();
                Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reached from onClick only after mobileNoValid holds, and it must also pass validateMobileNo.
     * On failure a toast is shown and the next button is enabled again.
     */
    public void sendOtp() {
        boolean failed = !validateMobileNo();
        if (failed) {
            showVerificationFailure();
            return;
        } else {
            // keep an OTP passed in by the caller, otherwise generate a new one
            if (otp.length() < 5)
                otp = String.valueOf(new RandomHelper().nextSixDigitCode());
        }
        openConfirmation();
    }

    /**
     * Passes the code, the typed number and the FCM token as extras under otp, mobileNo and
     * FCMToken, then closes Login so Back from the next screen does not reopen it.
     */
    public void openConfirmation() {
        Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
        intent.putExtra("otp", otp);
        intent.putExtra("mobileNo", phoneField.getText().toString());
        intent.putExtra("FCMToken", fcmToken);
        nextButton.setEnabled(true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    public void showVerificationFailure() {
        Toast.makeText(getBaseContext(), "Verification failed", Toast.LENGTH_LONG).show();
        nextButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of closing the login screen.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llNextButton:
                if (mobileNoValid)
                    sendOtp();
                else
                    new AutoHideAlertDialog(Login.this, "Alert!", "Please enter valid mobile number.").show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login1);
        bindViews();


        // An otp extra read here is kept by sendOtp when it has five or more characters.
        if (getIntent().hasExtra("otp"))
            otp = getIntent().getStringExtra("otp");


        fetchFcmToken();

        // The watcher is added before the mobileNo extra is written below. That way setText fires
        // it, and a prefilled number already sets mobileNoValid.
        phoneField.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String number = "";
                // For any other length number stays an empty string and the flag is false anyway.
                // A 10-character entry goes through the formatter, and a null result marks it
                // invalid.
                if (s.length() == 10) {
                    number = PhoneFormatter.formatPhoneNumber(phoneField.getText().toString(), AppConstants.countryCode);
                }


                mobileNoValid = s.length() == 10 && number != null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (getIntent().hasExtra("mobileNo")) {
            mobileNo = getIntent().getStringExtra("mobileNo");
            phoneField.setText(mobileNo);
            // Puts the cursor after the last digit.
            phoneField.setSelection(mobileNo.length());
        }


    }


}
