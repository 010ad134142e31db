/*
 * Shows a full-screen dialog where the user edits their display name and profile image, and posts
 * the change to the profile endpoint. On success it refreshes the main screen and the drawer.
 * onCreate fills the name from the shared groupRepository and seeds pickedImage with the stored
 * image file name and its remote URL. A later pick replaces pickedImage through onItemClick and
 * sets imageChanged. Submit validates, shows a non-cancelable LoadingDialog, then uploads before
 * updateProfile or calls updateProfile at once. Replies come back through onSuccess or onFailure,
 * which move UI work onto the activity's thread.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.nortedor.mmps.R;
import com.nortedor.mmps.activities.MainActivity;
import com.nortedor.mmps.fragment.FragmentDrawer;
import com.nortedor.mmps.callbacks.ItemClickCallback;
import com.nortedor.mmps.callbacks.LifecycleCallback;
import com.nortedor.mmps.callbacks.PreviewCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.ImageOrientationFixer;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.S3Uploader;
import com.nortedor.mmps.utilities.ViewUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's display name and profile image. A newly picked image is uploaded first and the
 * profile update is sent from onUploadComplete; otherwise the stored image file name is sent as it is.
 */
public class AccountInfoDialog extends Dialog implements View.OnClickListener, ResponseCallback, ItemClickCallback, LifecycleCallback {

    /**
     * Set in onCreate and cleared by closeDialog and onStop, when the dialog is dismissed.
     */
    public static ItemClickCallback instance;

    protected ImageView profileImage;
    protected EditText nameInput;

    private Activity activity;
    private ImageOrientationFixer orientationFixer;
    /**
     * Becomes true on the first pick in onItemClick and is never reset here. It chooses the upload
     * path on submit, and whether the navigator and drawer receive the new image after success.
     */
    private boolean imageChanged;
    private LoadingDialog loadingDialog;
    /**
     * getUserId holds the image file name, which is sent as profileImageFileName and passed as the
     * upload key. getImagePath holds a local path after a pick, or the remote URL built in
     * onCreate.
     */
    private UserProfile pickedImage;
    /**
     * Receives onUserProfileSelected after a successful change with a new image, and onDismiss
     * when closeDialog runs.
     */
    private PreviewCallback navigator;


    public AccountInfoDialog(Activity activity, PreviewCallback navigator) {
        super(activity, R.style.FullScreenThemeDialog);
        this.activity = activity;
        this.navigator = navigator;
    }

    /**
     * loadingDialog is created before the upload starts, so onUploadComplete, onUploadFailed,
     * onSuccess and
     * onFailure always find it set.
     */
    private void submitProfile() {
        // When offline, only the alert is shown; no spinner is created and no upload starts.
        if (new NetworkChecker(activity).isOnline()) {
            if (validateInput()) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The upload result comes back through onUploadComplete or onUploadFailed.
                new S3Uploader(activity).upload(pickedImage.getImagePath(), pickedImage.getUserId(), this);
            }
        } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(activity, "Alert!", message).show();
        }
    }

    /**
     * Shows at most one alert, for the first failing check, and the name check comes first. For
     * example, an empty name with no stored image gives only "Please enter your name."
     */
    private boolean validateInput() {
        AutoHideAlertDialog errorDialog;
        boolean isValid = false;

        if (!ViewUtils.isNotBlank(nameInput.getText().toString())) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please enter your name.");
        } else if (!ViewUtils.isNotBlank(pickedImage.getUserId())) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please select or capature profile image.");
        } else {
            isValid = true;
            errorDialog = null;
        }

        if (errorDialog != null) {
            errorDialog.show();
        }

        return isValid;
    }

    /**
     * Used when no new image was picked. The stored file name is posted as it is and nothing is
     * uploaded.
     */
    private void submitWithImageCheck() {
        if (new NetworkChecker(activity).isOnline()) {
            if (validateInput()) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                updateProfile();
            }
        } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(activity, "Alert!", message).show();
        }
    }

    /**
     * Also reached from onUploadComplete after an upload, so it checks the network and file name again
     * instead of relying on submitProfile's checks.
     */
    private void updateProfile() {
        if (new NetworkChecker(activity).isOnline()) {
            if (ViewUtils.isNotBlank(pickedImage.getUserId())) {
                FormEncodingBuilder body = new FormEncodingBuilder();
                body.add("name", nameInput.getText().toString());
                // email and profileText are always sent as empty strings alongside the name.
                body.add("email", "");
                body.add("profileText", "");
                body.add("profileImageFileName", pickedImage.getUserId());

                // The tag updateProfileName is what onSuccess matches to run the refresh-and-close
                // steps. The reply returns through this dialog's ResponseCallback methods.
                new ApiClient().postForm(AppConstants.updateUserProfileUrl, AppConstants.groupRepository.getUserId(), body, "updateProfileName", AccountInfoDialog.this);
            } else {
                // This branch can be reached from the upload callback as well as from submit, so
                // the spinner dismissal and alert are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissProgress();
                        new AutoHideAlertDialog(activity, "Alert!", "Please select or capature profile image.").show();
                    }
                });
            }
        } else {
            loadingDialog.dismissProgress();
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(activity, "Alert!", message).show();
        }

    }

    /**
     * The picker can be closed neither by back nor by a touch outside it.
     */
    private void showImagePicker() {
        SelectFileDialog selectFileDialog = new SelectFileDialog(activity);
        selectFileDialog.setCancelable(false);
        selectFileDialog.setCanceledOnTouchOutside(false);
        selectFileDialog.show();
    }

    /**
     * Only this path notifies the navigator; the close button calls dismiss alone.
     */
    private void closeDialog() {
        instance = null;
        dismiss();
        navigator.onDismiss();
    }

    private void initViews() {
        nameInput = findViewById(R.id.edtUserName);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.llSubmit).setOnClickListener(this);
        findViewById(R.id.ivCamera).setOnClickListener(this);
        findViewById(R.id.llAddProfilePhoto).setOnClickListener(this);
        profileImage = findViewById(R.id.ivProfileImage);
        // All three image controls open the same picker through onClick.
        profileImage.setOnClickListener(this);

        new KeyboardDismisser().setupTouchToHide(findViewById(R.id.sv_parent), activity);
    }

    /**
     * Tries the orientation-corrected bitmap first and falls back to a plain decode of the same
     * path when that returns null. orientationFixer is created on the first pick and reused
     * afterwards.
     */
    @Override
    public void onItemClick(UserProfile item) {
        pickedImage = item;
        imageChanged = true;

        if (orientationFixer == null)
            orientationFixer = new ImageOrientationFixer();

        Bitmap pic = orientationFixer.loadOrientedBitmap(item.getImagePath());

        if (pic != null)
            profileImage.setImageBitmap(pic);
        else{
            pic = BitmapFactory.decodeFile(new File(item.getImagePath()).getAbsolutePath());
            profileImage.setImageBitmap(pic);
        }
    }

    /**
     * Called from OkHttp's callback thread for any HTTP reply, so every UI change goes through
     * runOnUiThread. The spinner is dismissed first, whatever the outcome. A body containing "404
     * Not Found" is treated as an error page before any JSON parse. Otherwise statusCode 0 means
     * success and any other value shows the server's message, e.g. {"statusCode":1,"message":"Name
     * taken"} shows "Name taken" and the dialog stays open.
     */
    @Override
    public void onSuccess(final String response, final String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissProgress();
                }
            }
        });

        if (response.contains("404 Not Found")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorTitle = activity.getResources().getString(R.string.title404);
                    String errorMessage = activity.getResources().getString(R.string.error_message404);
                    new AutoHideAlertDialog(activity, errorTitle, errorMessage).show();
                }
            });
        } else {
            try {
                JSONObject object = new JSONObject(response);
                int statusCode = object.getInt("statusCode");
                final String message = object.getString("message");

                if (statusCode == 0) {
                    // Only updateProfileName replies run the refresh steps; a status 0 reply with
                    // any other tag changes nothing further.
                    if (tag.equals("updateProfileName")) {
                        if (imageChanged) {
                            // This runs on the calling thread, before the UI block below is
                            // posted.
                            navigator.onUserProfileSelected(pickedImage);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The name is read from the field again, stored in groupRepository
                                // and pushed to the drawer before closeDialog. The drawer image
                                // update runs after the dialog has been closed.
                                MainActivity.instance.onRefresh();
                                AppConstants.groupRepository.setUserName(nameInput.getText().toString());
                                FragmentDrawer.currentInstance.updateUserName(nameInput.getText().toString());
                                closeDialog();
                                if (imageChanged) {
                                    FragmentDrawer.currentInstance.updateProfileImage(pickedImage);
                                }
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show error message
                            new AutoHideAlertDialog(activity, "Alert!", message).show();
                        }
                    });
                }
            } catch (JSONException ex) {
                // A body without statusCode or message is reported; the spinner is already
                // dismissed and the dialog stays open.
                ex.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(activity, activity.getResources().getString(R.string.title404), activity.getResources().getString(R.string.error_messageInvalidReply)).show();
                    }
                });
            }
        }
    }

    /**
     * ApiClient already posts failures to the main looper, so this just queues one more UI step.
     * response is the IOException's message text.
     */
    @Override
    public void onFailure(final String response, String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissProgress();
                new AutoHideAlertDialog(activity, "Error!", response).show();
            }
        });
    }

    /**
     * updateProfile is moved to the UI thread because it can dismiss the spinner and show alerts.
     */
    @Override
    public void onUploadComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProfile();
            }
        });
    }

    /**
     * The dialog stays open with the picked image and imageChanged still true, so the next submit
     * uploads again.
     */
    @Override
    public void onUploadFailed() {
        // image uploading error
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissProgress();
                new AutoHideAlertDialog(activity, "Error!", "Profile image uploading error").show();
            }
        });
    }

    /**
     * The close button calls dismiss alone, so the navigator's onDismiss is not called on that
     * path. Submit picks the upload path only when a new image was picked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ivClose:
                dismiss();
                break;

            case R.id.ivProfileImage:
            case R.id.ivCamera:
            case R.id.llAddProfilePhoto:
                showImagePicker();
                break;
            case R.id.llSubmit:
                if (imageChanged) {
                    submitProfile();
                } else {
                    submitWithImageCheck();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check clears instance only while it still points to this dialog, so a newer dialog's
        // registration is not wiped.
        if (instance == this) instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_info_layout);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        initViews();
        // instance is set after initViews, so views are bound before the dialog is exposed.
        instance = this;
        // pickedImage starts empty, so the image check in validateInput fails until the stored
        // file name below or a pick fills it.
        pickedImage = new UserProfile();

        // The name field is prefilled only when a non-empty name is stored.
        if (AppConstants.groupRepository.getUserName() != null && AppConstants.groupRepository.getUserName().length() > 0) {
            nameInput.setText("" + AppConstants.groupRepository.getUserName());
        }

        if (AppConstants.groupRepository.getProfileImageFileName() != null && AppConstants.groupRepository.getProfileImageFileName().length() > 0) {
            pickedImage.setUserId(AppConstants.groupRepository.getProfileImageFileName());
            // The remote path is the base URL followed by the stored file name; with a stored name
            // a.jpg, it is s3BaseUrl followed by a.jpg. The file name itself goes into getUserId,
            // which is what gets posted.
            String imageUrl = AppConstants.s3BaseUrl + AppConstants.groupRepository.getProfileImageFileName();
            pickedImage.setImagePath(imageUrl);
            Glide.with(activity).load(imageUrl).thumbnail(0.5f).into(profileImage);
        }

    }
}
