/*
 * Composes a text message for one group, optionally with a single attached file, and posts it.
 * onCreate reads the groupName and groupId extras and the current user id, then sets up the
 * attachment grid. The attach tap opens a media picker whose result returns through
 * onActivityResult, where the file is added to the list, uploaded with S3Uploader and shown. The
 * send tap checks the text, shows a loading dialog and posts a form through ApiClient; onSuccess
 * and onFailure dismiss the dialog and either return to MainActivity or toast the error. The
 * attachments list is shared by the adapter, the attach check and the form builder.
 */
package com.nortedor.mmps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.PostFileAdapter;
import com.nortedor.mmps.callbacks.LifecycleCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.dialog.SelectMediaDialog;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.FilePicker;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.S3Uploader;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;
import com.nortedor.mmps.utilities.ViewUtils;

import java.util.ArrayList;

public class AddMessage extends AppCompatActivity implements View.OnClickListener, ResponseCallback, LifecycleCallback {
    PostFileAdapter attachmentAdapter;
    RecyclerView attachmentList;
    /**
     * Holds at most one file: onAttachClicked refuses the picker once an entry exists, and
     * sendMessage reads only index 0.
     */
    ArrayList<UserProfile> attachments;
    String groupId;
    String groupName;
    LoadingDialog progressDialog;
    protected TextView toolbarTitle;
    protected Toolbar toolbar;
    String userId;
    private TagLogger logger = TagLogger.of(AddMessage.class);
    protected AppCompatEditText messageInput;
    /**
     * Column count of the attachment grid; 1 lays files out in a single column.
     */
    int spanCount = 1;

    /**
     * Starts uploading the local file at path under uploadKey, with this activity passed as the
     * callback.
     */
    private void uploadFile(final String path, String uploadKey) {
        new S3Uploader(this).upload(path, uploadKey, this);
    }

    private void onAttachClicked() {
        // An empty list means no file is attached yet, so the picker may open; with one entry
        // already present only the alert is shown.
        if (attachments.size() == 0) {
            showAttachmentPicker();
            return;
        }
        new AutoHideAlertDialog(this, "Sorry!", "You can not sent more than one file in one message").show();
    }

    private void showAttachmentPicker() {
        SelectMediaDialog selectMediaDialog = new SelectMediaDialog(this);
        // setCancelable(false) stops the back key from dismissing the picker.
        selectMediaDialog.setCancelable(false);
        selectMediaDialog.show();
    }

    private void initViews() {
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.messageInput = (AppCompatEditText) findViewById(R.id.edtMessage);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.centerToolbarTitle(this.toolbar);
        this.attachmentList = (RecyclerView) findViewById(R.id.rv_sendImageList);
        findViewById(R.id.iv_sendBtn).setOnClickListener(this);
        findViewById(R.id.llAttach).setOnClickListener(this);
        // Touches on the outer layout hide the soft keyboard.
        new KeyboardDismisser().setupTouchToHide(findViewById(R.id.clOuterLayout), this);
    }

    private void sendMessage() {
        // The loading dialog is built once and reused; on later sends its rotation is resumed
        // instead of creating a new dialog.
        if (this.progressDialog == null) {
            this.progressDialog = new LoadingDialog(this);
        } else {
            this.progressDialog.resumeRotation();
        }
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("messageText", this.messageInput.getText().toString());
        formBody.add("groupId", this.groupId);
        formBody.add("groupName", this.groupName);
        formBody.add("senderName", AppConstants.groupRepository.getUserName());
        // The entry's getUserId value is sent as fileName and its getName value as fileType; both
        // fields are left out when nothing is attached.
        if (this.attachments.size() > 0) {
            formBody.add("fileName", this.attachments.get(0).getUserId());
            formBody.add("fileType", this.attachments.get(0).getName());
        }
        Request okRequest = new Request.Builder().url(AppConstants.postMessageUrl).addHeader("userid", this.userId).addHeader("companyid", AppConstants.companyId).post(formBody.build()).build();
        new ApiClient().execute(okRequest, this, "sendMessage");
    }

    @Override
    public void onSuccess(String response, String responseType) {
        // The response may arrive off the main thread, and dialogs and activity navigation must be
        // handled on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AddMessage.this.progressDialog != null) {
                    AddMessage.this.progressDialog.dismissProgress();
                }
                Intent i = new Intent(AddMessage.this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity,
                // finishing the screens above it, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // onRefresh is called on the static MainActivity instance before that activity is
                // brought forward.
                MainActivity.instance.onRefresh();
                AddMessage.this.startActivity(i);
                AddMessage.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    public void onFailure(final String errorText, String responseType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AddMessage.this.progressDialog != null) {
                    AddMessage.this.progressDialog.dismissProgress();
                }
                Toast.makeText(AddMessage.this, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onUploadComplete() {
    }

    @Override
    public void onUploadFailed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FilePicker turns the picker result into a UserProfile; a result whose id or image path
        // is null is ignored.
        UserProfile userProfile = new FilePicker().handleActivityResult(requestCode, resultCode, data, this);
        if (userProfile.getUserId() != null && userProfile.getImagePath() != null) {
            // If adding, starting the upload or updating the adapter throws, the list is cleared
            // so the one-file check and sendMessage never see a half-added attachment.
            try {
                this.attachments.add(userProfile);
                uploadFile(userProfile.getImagePath(), userProfile.getUserId());
                this.attachmentAdapter.setFiles(this.attachments);
            } catch (Exception e) {
                this.attachments.clear();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAttach:
                onAttachClicked();
                return;
            case R.id.iv_sendBtn:
                // Blank text never reaches sendMessage; an alert asks for a description instead.
                if (ViewUtils.isNotBlank(this.messageInput.getText().toString())) {
                    sendMessage();
                    return;
                } else {
                    new AutoHideAlertDialog(this, "Alert!", "Please enter message description.").show();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        initViews();
        new ToolbarHelper().setupBackButton(this, this.toolbar, this.logger);
        // The list must exist before the adapter is built, because the adapter is given this same
        // list instance.
        this.attachments = new ArrayList<>();
        this.attachmentList.setLayoutManager(new GridLayoutManager(this, this.spanCount));
        this.attachmentAdapter = new PostFileAdapter(this, this.attachments);
        this.attachmentList.setAdapter(this.attachmentAdapter);
        Intent intent = getIntent();
        // Both extras are optional; without them groupName and groupId stay null, and the toolbar
        // title shows empty text.
        if (intent.hasExtra("groupName")) {
            this.groupName = intent.getStringExtra("groupName");
        }
        if (intent.hasExtra("groupId")) {
            this.groupId = intent.getStringExtra("groupId");
        }
        this.userId = AppConstants.groupRepository.getUserId();
        this.toolbarTitle.setText(this.groupName);
    }
}
