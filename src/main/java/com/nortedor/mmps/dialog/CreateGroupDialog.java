/*
 * Shows a full-screen dialog to create a group, or to edit the one passed in, with name,
 * description, invitation code and logo image. Submit validates and shows a reused LoadingDialog.
 * It then either uploads a newly picked image and sends the form from onUploadComplete, or sends
 * the form at once. Create posts through ApiClient.postForm, while edit sends a PUT. Replies reach
 * onSuccess keyed by tag; after a create, the current user joins the new group as Admin in a
 * further request, the form resets, refreshListener reloads and the dialog closes.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ItemSelectCallback;
import com.nortedor.mmps.callbacks.LifecycleCallback;
import com.nortedor.mmps.callbacks.ReloadCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.e.Announcement;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.S3Uploader;
import com.nortedor.mmps.utilities.ViewUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a group, or edits one when useEditMode is true. A newly picked image is uploaded first
 * and the form is sent from onUploadComplete; in edit mode without a new pick, the existing logo file name
 * is sent again.
 */
public class CreateGroupDialog extends Dialog implements View.OnClickListener, ResponseCallback, ItemSelectCallback, LifecycleCallback {

    /**
     * Set in onCreate and cleared in onStop, when the dialog is dismissed.
     */
    public static ItemSelectCallback instance;

    protected ImageView groupImage, cameraButton;
    protected EditText groupNameInput, descriptionInput, invitationCodeInput;
    protected LinearLayout addPhotoLayout;
    protected TextView createButton;
    Activity activity;

    private ReloadCallback refreshListener;
    private LoadingDialog loadingDialog;
    private UserProfile pickedImage;

    /**
     * Fixed at construction. It decides the prefill in onCreate, the button label, and PUT versus
     * POST in submitGroup.
     */
    private boolean editMode;
    /**
     * In edit mode, getSubject is sent as groupId, getTitle fills the name, getBody holds the logo
     * URL and getSender fills the description.
     */
    private Announcement group;
    /**
     * Set by every pick and cleared by onUploadComplete; it decides whether submit uploads first.
     */
    private boolean imageSelected;

    public CreateGroupDialog(Activity activity, ReloadCallback refreshListener, boolean useEditMode, Announcement group) {
        super(activity, R.style.FullScreenThemeDialog);
        this.activity = activity;
        this.refreshListener = refreshListener;
        this.editMode = useEditMode;
        this.group = group;
    }

    private void showImagePicker() {
        SelectFileDialog selectFileDialog = new SelectFileDialog(activity);
        selectFileDialog.setCancelable(false);
        selectFileDialog.show();
    }

    /**
     * Sent after a create succeeds, with the returned groupId. Unlike postForm, this request also
     * carries a companyid header. Its reply reaches onSuccess with the tag joinMemberInGroup,
     * which matches neither success branch. So at status 0 nothing more happens, and a nonzero
     * status shows its message as a Toast.
     */
    private void joinGroup(String groupCode) {
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("groupId", groupCode);
        formBody.add("role", "Admin");

        Request request = new Request.Builder()
                .url(AppConstants.joinGroupUrl)
                .addHeader("userid", AppConstants.groupRepository.getUserId())
                .addHeader("companyid", AppConstants.companyId)
                .post(formBody.build()).build();

        ApiClient apiClient = new ApiClient();
        apiClient.execute(request, CreateGroupDialog.this, "joinMemberInGroup");
    }

    /**
     * The checks run in this order: name, image present, image file name, image path, description.
     * Only the first failure is alerted. pickedImage is null until a pick or the edit-mode prefill
     * in onCreate.
     */
    private boolean validateInput() {
        AutoHideAlertDialog errorDialog = null;
        boolean isValid = false;

        if (!ViewUtils.isNotBlank(groupNameInput.getText().toString())) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please enter group name.");
        } else if (pickedImage == null) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please select group image.");
        } else if (!ViewUtils.isNotBlank(pickedImage.getUserId())) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please select group image.");
        } else if (!ViewUtils.isNotBlank(pickedImage.getImagePath())) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please select group image.");
        } else if (!ViewUtils.isNotBlank(descriptionInput.getText().toString())) {
            errorDialog = new AutoHideAlertDialog(activity, "Alert!", "Please enter group description.");
        } else {
            isValid = true;
        }

        if (errorDialog != null) {
            errorDialog.show();
        }

        return isValid;
    }

    /**
     * One LoadingDialog is reused across submits; on reuse, resumeRotation is called before it is
     * shown again.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        } else {
            loadingDialog.resumeRotation();
        }

        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * The picked item's getUserId is passed as the file name and its getImagePath as the local
     * source. The result returns through onUploadComplete or onUploadFailed.
     */
    private void uploadImageAndSubmit(String fileName, String imagePath) {
        showLoading();
        new S3Uploader(activity).upload(imagePath, fileName, CreateGroupDialog.this);
    }

    private void submitGroup() {
        ApiClient apiClient = new ApiClient();
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        // Without a new pick in edit mode, this is the existing logo's file name derived in
        // onCreate, so the logo is sent unchanged.
        formBody.add("logoFileName", pickedImage.getUserId());
        formBody.add("description", descriptionInput.getText().toString().trim());

        if (editMode) {
            formBody.add("groupId", group.getSubject());
            formBody.add("groupName", groupNameInput.getText().toString().trim());

            // The edit form sends the name as groupName rather than name, adds groupId, and has no
            // companyId or invitation code.
            Request request = new Request.Builder()
                    .url(AppConstants.editGroupUrl)
                    .header("User-Agent", "OkHttp Headers.java")
                    .addHeader("userid", AppConstants.groupRepository.getUserId())
                    .put(formBody.build()).build();

            apiClient.execute(request, CreateGroupDialog.this, "editGroup");
        } else {
            formBody.add("companyId", AppConstants.companyId);
            formBody.add("name", groupNameInput.getText().toString().trim());
            // A blank invitation code field is replaced by a fixed default code; otherwise the
            // entered text is sent trimmed.
            formBody.add("invitationCode", ViewUtils.isNotBlank(invitationCodeInput.getText().toString()) ? invitationCodeInput.getText().toString().trim() : "5684");
            formBody.add("parentGroupId", "");
            formBody.add("groupMasterAdminId", "");

            apiClient.postForm(AppConstants.createGroupUrl, AppConstants.groupRepository.getUserId(), formBody, "createGroup", CreateGroupDialog.this);
        }
    }

    private void initViews() {
        groupNameInput = findViewById(R.id.edtGroupName);
        groupImage = findViewById(R.id.ivGroupImage);
        cameraButton = findViewById(R.id.ivCamera);
        addPhotoLayout = findViewById(R.id.llAddPhoto);
        descriptionInput = findViewById(R.id.edtDescription);
        invitationCodeInput = findViewById(R.id.edtInvitationCode);
        createButton = findViewById(R.id.tvCreateGroup);

        addPhotoLayout.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        groupImage.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.llSubmit).setOnClickListener(this);

        new KeyboardDismisser().setupTouchToHide(findViewById(R.id.sv_parent), activity);
    }

    /**
     * imageSelected is set even when the item has no path. Only an item with a path swaps the
     * placeholder controls for the preview, and validateInput later rejects a blank path.
     */
    @Override
    public void onItemSelected(UserProfile item) {
        imageSelected = true;
        pickedImage = item;
        if(item.getImagePath()!=null) {
            groupImage.setImageBitmap(BitmapFactory.decodeFile(new File(item.getImagePath()).getAbsolutePath()));

            groupImage.setVisibility(View.VISIBLE);
            addPhotoLayout.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from OkHttp's callback thread, so UI work is posted to the activity. The spinner is
     * dismissed for every reply, including the later joinMemberInGroup reply. A "404 Not Found"
     * body is checked before parsing. statusCode 0 runs the branch for createGroup or editGroup;
     * any other status shows the server message.
     */
    @Override
    public void onSuccess(final String response, final String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissProgress();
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
                    if (tag.equals("createGroup")) {
                        // A missing groupId throws JSONException, which is caught below; the group
                        // then exists, but the join and the form reset are skipped and the
                        // unreadable reply is reported.
                        final String groupCode = object.getString("groupId");
                        // On the UI thread this starts the join request, shows the success alert,
                        // reloads, clears the form and pickedImage, and dismisses. The join's own
                        // reply arrives after the dialog is already dismissed.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                joinGroup(groupCode);

                                AutoHideAlertDialog errorDialog = new AutoHideAlertDialog(activity, "Congratulation", "Group has been Created.");
                                errorDialog.show();
                                refreshListener.onReload();

                                groupNameInput.setText("");
                                descriptionInput.setText("");
                                invitationCodeInput.setText("");
                                groupImage.setVisibility(View.GONE);
                                cameraButton.setVisibility(View.VISIBLE);
                                addPhotoLayout.setVisibility(View.VISIBLE);
                                pickedImage = null;
                                dismiss();
                            }
                        });
                    } else if (tag.equals("editGroup")) {
                        // A successful edit resets the form the same way as a create, but no join
                        // request is sent.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AutoHideAlertDialog errorDialog = new AutoHideAlertDialog(activity, "Congratulation", "Group has been Updated.");
                                errorDialog.show();
                                groupImage.setVisibility(View.GONE);
                                cameraButton.setVisibility(View.VISIBLE);
                                addPhotoLayout.setVisibility(View.VISIBLE);
                                groupNameInput.setText("");
                                descriptionInput.setText("");
                                invitationCodeInput.setText("");
                                pickedImage = null;
                                refreshListener.onReload();
                                dismiss();
                            }
                        });
                    }
                } else {
                    // The form stays filled, so the user can correct it and submit again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException ex) {
                // The spinner is already dismissed and the dialog stays open.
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
     * imageSelected is cleared before sending, so a retry after a failed form post does not upload
     * again. submitGroup runs on whichever thread the uploader calls back on.
     */
    @Override
    public void onUploadComplete() {
        imageSelected = false;
        submitGroup();
    }

    /**
     * Only the spinner is dismissed and no alert is shown. imageSelected stays true, so the next
     * submit uploads again.
     */
    @Override
    public void onUploadFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissProgress();
            }
        });
    }


    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (instance == this) instance = null;
    }

    /**
     * Submit validates first. With a new pick it uploads, then posts; otherwise it shows the
     * spinner and posts at once, which in edit mode reuses the existing logo name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.ivGroupImage:
            case R.id.ivCamera:
            case R.id.llAddPhoto:
                showImagePicker();
                break;

            case R.id.ivClose:
                dismiss();
                break;

            case R.id.llSubmit:
                if (validateInput()) {
                    if (imageSelected) {
                        uploadImageAndSubmit(pickedImage.getUserId(), pickedImage.getImagePath());
                    } else {
                        showLoading();
                        submitGroup();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_group_layout);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        // instance is set before the views are bound.
        instance = this;
        initViews();

        // The form is prefilled only when editMode is on and a group was given. With an empty
        // getBody the image controls stay as laid out and pickedImage stays null, so validateInput
        // asks for an image.
        if (editMode && group != null) {
            groupNameInput.setText(group.getTitle());

            if (!group.getBody().isEmpty()) {
                cameraButton.setVisibility(View.GONE);
                addPhotoLayout.setVisibility(View.GONE);

                String imageUrl = group.getBody();
                Glide.with(activity).load(imageUrl).thumbnail(0.5f).into(groupImage);
                groupImage.setVisibility(View.VISIBLE);
                if (pickedImage == null) {
                    pickedImage = new UserProfile();
                }
                pickedImage.setImagePath(imageUrl);
                // The logo file name is the last path segment of the URL, via File.getName; for
                // example, a URL ending in /logos/g1.png gives g1.png.
                pickedImage.setUserId(new File(group.getBody()).getName());
                pickedImage.setName("image");
            }

            descriptionInput.setText(group.getSender());
            // Only the label changes; the same submit handler serves both modes.
            createButton.setText("Update Group");
        }
    }
}
