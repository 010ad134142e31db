/*
 * Asks the user for a display name, posts it to the profile-update endpoint, and on success moves
 * on to the profile-photo dialog. submitName checks connectivity and a non-blank name, shows a
 * LoadingDialog, and posts a form tagged "updateProfileName". ApiClient answers through onSuccess
 * or onFailure, and both switch to the UI thread through the activity before they touch any views.
 * On a zero status code the name is stored in the shared group repository, the PreviewCallback is
 * told, and ProfilePhotoDialog replaces this dialog.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.squareup.okhttp.FormEncodingBuilder;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.PreviewCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileNameDialog extends Dialog implements View.OnClickListener, ResponseCallback {
    Activity activity;
    protected EditText nameEditText;
    /**
     * Created on the first valid submit and reused by later submits.
     */
    private LoadingDialog progressDialog;
    private PreviewCallback callback;

    public ProfileNameDialog(Activity activity, PreviewCallback objCallback) {
        super(activity, R.style.FullScreenThemeDialog);
        this.activity = activity;
        callback = objCallback;
    }

    /**
     * There are three outcomes. Offline shows the no-connection alert, a blank name shows a
     * prompt, and otherwise the request is sent. The form carries the typed name with empty email,
     * profile text and image file name, and the user id comes from the shared repository.
     */
    private void submitName() {
        NetworkChecker networkChecker = new NetworkChecker(activity);
        if (networkChecker.isOnline()) {
            if (ViewUtils.isNotBlank(nameEditText.getText().toString())) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(activity);
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
                FormEncodingBuilder reqParams = new FormEncodingBuilder();
                reqParams.add("name", nameEditText.getText().toString());
                reqParams.add("email", "");
                reqParams.add("profileText", "");
                reqParams.add("profileImageFileName", "");
                ApiClient apiClient = new ApiClient();
                apiClient.postForm(AppConstants.updateUserProfileUrl, AppConstants.groupRepository.getUserId(), reqParams, "updateProfileName", this);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Alert!", "Please enter your name.");
                        autoHideAlertDialog.show();
                    }
                });
            }
        } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Alert!", message);
            autoHideAlertDialog.show();
        }
    }

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.edtUserName);
        findViewById(R.id.llSubmit).setOnClickListener(this);
        new KeyboardDismisser().setupTouchToHide(findViewById(R.id.sv_parent), activity);
    }

    @Override
    public void onSuccess(String response, final String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismissProgress();
            }
        });
        if (response.contains("404 Not Found")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = activity.getResources().getString(R.string.title404);
                    String message = activity.getResources().getString(R.string.error_message404);
                    AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, title, message);
                    autoHideAlertDialog.show();
                }
            });
        } else {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                final int statusCode = jsonResponse.getInt("statusCode");
                final String message = jsonResponse.getString("message");

                if (statusCode == 0) {
                    // Only the "updateProfileName" tag is acted on. The repository and the
                    // callback are updated on the calling thread, and only the swap of dialogs is
                    // posted to the UI thread.
                    if (tag.equals("updateProfileName")) {
                        AppConstants.groupRepository.setUserName(nameEditText.getText().toString());
                        callback.onNameUpdated(nameEditText.getText().toString());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The photo dialog is shown before this one is dismissed, and
                                // setCancelable(false) stops back presses and outside taps from
                                // closing it, so the user continues at the photo step.
                                ProfilePhotoDialog photoDialog = new ProfilePhotoDialog(activity, callback);
                                photoDialog.setCancelable(false);
                                photoDialog.show();
                                dismiss();
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Alert!", message);
                            autoHideAlertDialog.show();
                        }
                    });
                }
            } catch (JSONException e) {
                // A malformed body is reported. The spinner is gone and this dialog stays open.
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(activity, activity.getResources().getString(R.string.title404), activity.getResources().getString(R.string.error_messageInvalidReply)).show();
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(final String error, String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissProgress();
                AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Error!", error);
                autoHideAlertDialog.show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSubmit:
                submitName();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView so that it takes effect. The window
        // is then bottom-anchored, full screen, fills its parent and uses the dialog animation
        // style before initViews binds the field and the submit control.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_your_name_layout);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        initViews();
    }
}
