/*
 * Verifies a mobile number with a one-time code before signing the device in. onCreate reads the
 * number, expected code and FCM token from the intent, listens for SMS so a matching text fills
 * the input, and starts a one-minute resend countdown. A ResendTimer and a Handler loop running
 * tickRunnable each second both call updateTimerText, which works from expiryTime and unlocks
 * resend when time is up. Done checks the input against otp and calls signIn, while resend fetches
 * a new code that onSuccess stores in otp. A successful sign-in saves the session and opens
 * MainActivity.
 */
package com.nortedor.mmps.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.broadcast_receiver.SMSBroadcastReceiver;
import com.nortedor.mmps.callbacks.MessageCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.SessionInfo;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.AppController;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification extends AppCompatActivity implements View.OnClickListener, ResponseCallback,MessageCallback {

    protected TextView confirmText,phoneText, timerText;
    protected ImageView resendIcon;
    protected EditText otpInput;
    /**
     * otp is the code the input must match. It comes first from the intent and is replaced by each
     * successful resend reply.
     */
    String mobileNo, otp,fcmToken;
    /**
     * Starts at 1, and resend is allowed while it is at most 3. So three resends go through (1→2,
     * 2→3, 3→4), and the fourth tap shows the contact-admin alert.
     */
    int resendCount =1;

    private LoadingDialog loadingDialog;

    private Handler handler;
    /**
     * Absolute wall-clock time in ms when the current countdown ends. It is set one minute ahead
     * in onCreate and again on each resend.
     */
    long expiryTime;

    /**
     * Reschedules itself every 1000 ms until stopTimer removes it. The catch keeps one failed
     * update from ending the loop, since postDelayed sits outside it.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            try{
                // Update the countdown text each second
                updateTimerText();
            }catch (Exception e){
                e.printStackTrace();
            }

            handler.postDelayed(tickRunnable, 1000);
        }
    };

    /**
     * Its onFinish is what stops the Handler loop; the field is null after stopTimer.
     */
    private ResendTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification1);
        // Listen for incoming OTP messages

        SMSBroadcastReceiver.setListener(this);
        initViews();

        Intent intent = getIntent();

        if(intent.hasExtra("mobileNo")){

            mobileNo = intent.getStringExtra("mobileNo");
        }
        if(intent.hasExtra("otp")){

            otp = intent.getStringExtra("otp");
        }

        if(intent.hasExtra("FCMToken")){

            fcmToken = intent.getStringExtra("FCMToken");
        }

        // If no mobileNo extra was sent, string concatenation makes the text end in "null".
        confirmText.setText(getResources().getString(R.string.waitingOtpText) + mobileNo);

        // Must exist before startTimer, because tickRunnable posts to it on its first run.
        handler = new Handler();

        expiryTime = new Date(System.currentTimeMillis()).getTime() + (DateUtils.MINUTE_IN_MILLIS * 1);

        startTimer();
    }

    /**
     * Exact, case-sensitive match. If no code is known, otp is null and equals returns false, so
     * no input validates.
     */
    private boolean isOtpValid(String text){

        return text.equals(otp);
    }

    /**
     * Fetches a fresh code with a GET that carries the number in a header, and the reply lands in
     * onSuccess under "sentSMS". When offline, only an alert shows and no request is made.
     */
    private void requestOtp(){


        if(new NetworkChecker(this).isOnline()){
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }else {

                loadingDialog.resumeRotation();
            }

            loadingDialog.setCancelable(false);
            loadingDialog.show();

            Request request = new Request.Builder()
                    .url(AppConstants.sendOtpUrl)
                    .header("User-Agent", "OkHttp Headers.java")
                    .header("mobileno",mobileNo)
                    .get()
                    .build();

            ApiClient apiClient = new ApiClient();
            apiClient.execute(request,this,"sentSMS");

        }else {

            String message = getResources().getString(R.string.noInternetConnectionMessage);

            AutoHideAlertDialog autoHideDialog = new AutoHideAlertDialog(this,"Alert!",message);
            autoHideDialog.show();
        }
    }


    private void initViews(){


        confirmText = (TextView)findViewById(R.id.tvConfirmText);
        phoneText = (TextView)findViewById(R.id.tvPhoneNo);
        otpInput = (EditText) findViewById(R.id.edtOtpText);
        timerText = (TextView) findViewById(R.id.tvTimeCount);

        // setOnClickListeners
        findViewById(R.id.ivClose).setOnClickListener(this);
        resendIcon = (ImageView)findViewById(R.id.ivResendOtp);
        resendIcon.setOnClickListener(this);
        findViewById(R.id.llDone).setOnClickListener(this);

        // Dismiss keyboard
        KeyboardDismisser keyboardDismisser = new KeyboardDismisser();
        keyboardDismisser.setupTouchToHide(findViewById(R.id.sv_parent), MobileVerification.this);

    }

    /**
     * Hides the keyboard using the OTP field's window token, and does nothing before initViews
     * binds the field.
     */
    private void hideKeyboard(){

        if(otpInput != null){

            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        }
    }

    /**
     * Fires onTick every second for one minute. Each tick only refreshes the text, because the
     * remaining time is recomputed from expiryTime, not taken from millisUntilFinished.
     */
    public class ResendTimer extends CountDownTimer {

        private ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            try{


                // stopTimer cancels and clears timer and removes the Handler loop, so the text
                // stops updating until the next startTimer.
                timer.cancel();
                stopTimer();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            updateTimerText();
        }
    }


    private void startTimer() {

        // One minute in total with one-second ticks, matching the expiryTime window the caller
        // sets just before.
        timer = new ResendTimer(DateUtils.MINUTE_IN_MILLIS * 1, DateUtils.SECOND_IN_MILLIS * 1);
        timer.start();

        // Start updating the countdown text
        tickRunnable.run();
    }

    /**
     * Worked example: 45,300 ms left gives 45 and "Resend OTP after 45", while 7,900 ms gives 7,
     * padded to "07". Once expiryTime passes, the difference is zero or negative, so the else
     * branch hides the text and makes resend tappable. Because of % 60, exactly 60,000 ms would
     * also read as 0.
     */
    private void updateTimerText() {

        long now = new Date(System.currentTimeMillis()).getTime();
        long milliSeconds = expiryTime - now;
        int seconds = (int) (milliSeconds/(DateUtils.SECOND_IN_MILLIS)) % 60;

        if(seconds > 0){

            String value;

            if(seconds <= 9){

                value = "0"+seconds;
            }else {

                value = seconds+"";
            }
            timerText.setText("Resend OTP after "+value);

            timerText.setVisibility(View.VISIBLE);
            resendIcon.setClickable(false);

        }else {

            timerText.setText("0 Resend OTP");
            timerText.setVisibility(View.GONE);
            resendIcon.setClickable(true);
        }
    }

    /**
     * Tolerates a repeated call, because timer is nulled after cancel and removeCallbacks on an
     * absent runnable does nothing.
     */
    private void stopTimer() {

        if (timer != null) {

            timer.cancel();
            timer = null;
        }

        // Stop updating the countdown text
        handler.removeCallbacks(tickRunnable);
    }


    /**
     * Posts the number and FCM token through ApiClient.postDeviceRequest under the "signIn" tag.
     * When offline, only the alert shows.
     */
    private void signIn(){

        if(new NetworkChecker(this).isOnline()){

            if (loadingDialog == null) {

                loadingDialog = new LoadingDialog(MobileVerification.this);
            } else {

                loadingDialog.resumeRotation();
            }

            loadingDialog.setCancelable(false);
            loadingDialog.show();

            ApiClient apiClient = new ApiClient();
            apiClient.postDeviceRequest(AppConstants.signInUrl,mobileNo,fcmToken, MobileVerification.this,"signIn");

        }else {

            String message = getResources().getString(R.string.noInternetConnectionMessage);

            AutoHideAlertDialog autoHideDialog = new AutoHideAlertDialog(this,"Alert!",message);
            autoHideDialog.show();
        }
    }

    @Override
    public void onMessage(String message) {

        if(message.contains(otp)){

            otpInput.setText(otp);
        }
    }

    @Override
    public void onSuccess(final String result, String requestTag) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(loadingDialog != null) {

                    loadingDialog.dismissProgress();
                }
            }
        });



        // Matched as plain text before any JSON parsing.
        if (result.contains("404 Not Found")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String title = getResources().getString(R.string.title404);
                String message = getResources().getString(R.string.error_message404);

                AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(MobileVerification.this,title,message);
                autoHideAlertDialog.show();
                }
            });
        } else {

            try {

                JSONObject jsonObject = new JSONObject(result);


                int statusCode = jsonObject.getInt("statusCode");
                final String message = jsonObject.getString("message");
                final Runnable uiRunnable;

                if (statusCode == 0) {

                    // The verified flag and mobile number are saved on the callback's thread. The
                    // parsed session is published to AppConstants.groupRepository, where the other
                    // screens read the user id, just before MainActivity starts.
                    if(requestTag.equals("signIn")){

                        JsonParser jsonParser = new JsonParser();

                        final SessionInfo sessionInfo = jsonParser.parseUser(result);

                        ((AppController)getApplicationContext()).saveVerifiedStatus(true);

                        // Save mobile no
                        ((AppController)getApplicationContext()).saveMobileNo(mobileNo);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {



                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                                AppConstants.groupRepository = sessionInfo;

                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.left_in,R.anim.right_out);
                            }
                        });

                    }else if(requestTag.equals("sentSMS")){

                        // Stores the newly issued code, so that isOtpValid and onMessage compare
                        // against it. Nothing is shown on success.
                        otp = jsonObject.getString("otp");
                    }

                } else {

                    // A non-zero status from either request shows the server's message in an
                    // alert.
                    uiRunnable = new Runnable() {
                        @Override
                        public void run() {

                            new AutoHideAlertDialog(MobileVerification.this,"Alert!",message).show();
                        }
                    };

                    runOnUiThread(uiRunnable);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(MobileVerification.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
                    }
                });
            }
        }

    }

    @Override
    public void onFailure(final String msg, String requestTag) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(loadingDialog !=null){

                    loadingDialog.dismissProgress();
                }
                Toast.makeText(MobileVerification.this,msg,Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivClose:
                // Closing returns to ConfirmationActivity with the same three extras this screen
                // was given, including the latest otp.
                Intent intent = new Intent(this,ConfirmationActivity.class);
                intent.putExtra("otp",otp);
                intent.putExtra("mobileNo",mobileNo);

                intent.putExtra("FCMToken",fcmToken);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;

            case R.id.llDone:
                // An empty input fails the length check, so it gets the same alert as a wrong
                // code.
                if(otpInput.getText().length() >0 && isOtpValid(otpInput.getText().toString())){

                    hideKeyboard();
                    signIn();

                }else {

                    String message ="Please enter valid OTP";

                    AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(MobileVerification.this, "Alert!",message);
                    autoHideAlertDialog.show();
                }

                break;

            case R.id.ivResendOtp:

                if(resendCount <=3){

                    requestOtp();
                    resendCount++;
                    hideKeyboard();

                    // The count and countdown advance even when requestOtp found no network and
                    // sent nothing.
                    expiryTime = new Date(System.currentTimeMillis()).getTime() + (DateUtils.MINUTE_IN_MILLIS * 1);

                    // Locked at once, so it can't be tapped again before the first tick of the new
                    // countdown runs.
                    resendIcon.setClickable(false);
                    startTimer();

                }else {

                    String message ="Contact your admin for mobile number verification";

                    AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(MobileVerification.this, "Sorry!",message);
                    autoHideAlertDialog.show();
                }

                break;

            default:
        }
    }
}
