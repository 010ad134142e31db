/*
 * Lets the user pick or capture a profile image, uploads it, and then records it on the profile.
 * Tapping the image opens SelectFileDialog, and the chosen file arrives as a UserProfile through
 * onItemClick. Submit uploads it with S3Uploader. onUploadComplete then starts updateProfileName,
 * whose reply comes back through onSuccess or onFailure. Success reports the profile to the
 * PreviewCallback and closes the dialog. Skip and close end the flow without uploading.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ItemClickCallback;
import com.nortedor.mmps.callbacks.LifecycleCallback;
import com.nortedor.mmps.callbacks.PreviewCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.S3Uploader;
import com.nortedor.mmps.utilities.ViewUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhotoDialog extends Dialog implements View.OnClickListener, ResponseCallback, ItemClickCallback, LifecycleCallback {
    /**
     * Within this class it is set in onCreate and cleared in finishDialog, so it points at the
     * open dialog as an ItemClickCallback between those calls.
     */
    public static ItemClickCallback instance;
    Activity activity;
    protected ImageView profileImageView;
    private LoadingDialog progressDialog;
    /**
     * The last picked profile. It stays null until onItemClick runs, and uploadImage checks for
     * that before uploading.
     */
    private UserProfile selectedFile;
    private PreviewCallback callback;

    public ProfilePhotoDialog(Activity activity, PreviewCallback objCallback) {
        super(activity, R.style.FullScreenThemeDialog);
        this.activity = activity;
        callback = objCallback;
    }

    private void showSelectDialog() {
        SelectFileDialog selectFileDialog = new SelectFileDialog(activity);
        selectFileDialog.setCancelable(false);
        selectFileDialog.show();
    }

    /**
     * Needs a selected file with a non-blank user id. The spinner stays up across both the upload
     * and the profile post that follows it. It is closed by onSuccess, onFailure, onUploadFailed
     * or the failure branches of updateProfileName.
     */
    private void uploadImage() {
        NetworkChecker networkChecker = new NetworkChecker(activity);

        if (networkChecker.isOnline()) {
            if (selectedFile != null && ViewUtils.isNotBlank(selectedFile.getUserId())) {
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.show();
                S3Uploader uploader = new S3Uploader(activity);
                // The user id is the upload key, sent with the local image path. After this,
                // onUploadComplete sends the profile update and onUploadFailed shows an upload
                // error.
                uploader.upload(selectedFile.getImagePath(), selectedFile.getUserId(), this);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Alert!", "Please select or capature profile image.");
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

    /**
     * Runs on the UI thread once the upload finishes. It sends the repository's stored name with
     * the user id as profileImageFileName, tagged "updateProfileName" so that onSuccess acts on
     * the reply. Its failure branches close the spinner that uploadImage left open.
     */
    private void updateProfileName() {
        NetworkChecker networkChecker = new NetworkChecker(activity);
        if (networkChecker.isOnline()) {
            if (ViewUtils.isNotBlank(selectedFile.getUserId())) {
                FormEncodingBuilder reqParams = new FormEncodingBuilder();
                reqParams.add("name", AppConstants.groupRepository.getUserName());
                reqParams.add("email", "");
                reqParams.add("profileText", "");
                reqParams.add("profileImageFileName", selectedFile.getUserId());
                ApiClient client = new ApiClient();
                client.postForm(AppConstants.updateUserProfileUrl, AppConstants.groupRepository.getUserId(), reqParams, "updateProfileName", this);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissProgress();
                        AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Alert!", "Please select or capature profile image.");
                        autoHideAlertDialog.show();
                    }
                });
            }
        } else {
            progressDialog.dismissProgress();
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Alert!", message);
            autoHideAlertDialog.show();
        }
    }

    /**
     * Clears the static instance first so it stops pointing at a closed dialog, then dismisses and
     * tells the callback through onDismiss.
     */
    private void finishDialog() {
        instance = null;
        this.dismiss();
        callback.onDismiss();
    }

    private void bindViews() {
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.llSubmit).setOnClickListener(this);
        findViewById(R.id.llSkip).setOnClickListener(this);
        profileImageView = (ImageView) findViewById(R.id.ivProfileImage);
        profileImageView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(UserProfile model) {
        selectedFile = model;
        File imgFile = new File(model.getImagePath());
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        profileImageView.setImageBitmap(myBitmap);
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
                    // The callback receives selectedFile before the dialog closes. The close
                    // itself is posted to the UI thread, like every other view change in this
                    // method.
                    if (tag.equals("updateProfileName")) {
                        callback.onUserProfileSelected(selectedFile);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishDialog();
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
                // A malformed body is reported. The spinner is already gone.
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
    public void onUploadComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProfileName();
            }
        });
    }

    @Override
    public void onUploadFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissProgress();
                AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(activity, "Error!", "Profile image uploading error");
                autoHideAlertDialog.show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Skip and close share one path, finishDialog, and nothing is uploaded or posted.
        switch (view.getId()) {
            case R.id.llSubmit:
                uploadImage();
                break;
            case R.id.llSkip:
            case R.id.ivClose:
                finishDialog();
                break;
            case R.id.ivProfileImage:
                showSelectDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_your_profile_photo_layout);
        instance = this;
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        bindViews();
    }
}
