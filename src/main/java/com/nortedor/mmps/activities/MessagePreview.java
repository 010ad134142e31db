/*
 * Shows one message in detail and lets the viewer bookmark, unbookmark, delete or inspect it.
 * onCreate reads a GroupInfo and some flags from the launching intent and fills the views. It
 * hides delete unless the current user matches, and marks an unread message as read. Each server
 * action builds an OkHttp request and hands it to ApiClient with a request tag, and the reply
 * comes back through onSuccess or onFailure, which switch on that tag. Confirmation dialogs answer
 * through onResult with their own tag, which then starts the matching request, and after a change
 * the screen named by previousClassName is told to refresh.
 */
package com.nortedor.mmps.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.PreviewAdapter;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.dialog.MessageInfoDialog;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.DateFormatter;
import com.nortedor.mmps.utilities.InitialsHelper;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.RandomHelper;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;
import com.nortedor.mmps.utilities.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own views, as ResultCallback for its confirmation dialogs, and as
 * ResponseCallback for every ApiClient request it starts.
 */
public class MessagePreview extends AppCompatActivity implements View.OnClickListener, ResultCallback,ResponseCallback {


    /**
     * Source of every value shown. Its deleted flag is read and written here as the bookmark
     * state, and getGroupId is sent as the message id in each request.
     */
    GroupInfo messageInfo;
    protected TextView posterName, groupName,messageSubTitle, dateTimeText,shortProfileName, deleteLabel;
    protected RecyclerView assetRecyclerView;
    PreviewAdapter assetAdapter;
    protected ImageView profilePic,bookmarkIcon;
    /**
     * A span count of 1 makes the grid a single column, so assets stack vertically.
     */
    int spanCount = 1;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected RelativeLayout deleteLayout, bookmarkLayout;
    protected LinearLayout infoLayout;
    InitialsHelper initialsHelper;
    RandomHelper themeHelper;

    /**
     * Set from the intent. onSuccess compares it to "MainActivity" or "GroupMessageList" to decide
     * which lists to refresh, and any other value or null refreshes nothing.
     */
    private String previousClassName;
    private boolean isReadMessage;

    private TagLogger logger = TagLogger.of(MessagePreview.class);

    /**
     * Created on first use by showLoading and reused after that; both response callbacks dismiss
     * it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_preview);
        // Must run first: every view field, including the toolbar passed to ToolbarHelper below,
        // stays null until initViews binds it.
        initViews();

        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setupBackButton(MessagePreview.this, toolbar, logger);

        initialsHelper = new InitialsHelper();
        themeHelper = new RandomHelper();

        // intent
        if (getIntent().hasExtra("messageInfo")) {

            // Everything after these intent checks reads messageInfo, so the launching intent must
            // include this extra.
            messageInfo = (GroupInfo) getIntent().getSerializableExtra("messageInfo");
        }
        if (getIntent().hasExtra("role")) {

            String role = getIntent().getStringExtra("role");

            if(role !=null){

                // Only these two exact role strings reveal the info area; any other role, or none,
                // leaves the visibility set in the layout.
                if(role.equals("admin") || role.equals("incharge")){

                    infoLayout.setVisibility(View.VISIBLE);
                }

            }

        }
        if(getIntent().hasExtra("previousClassName")){

            previousClassName = getIntent().getStringExtra("previousClassName");
        }

        if(getIntent().hasExtra("isReadMessage")){

            isReadMessage = getIntent().getBooleanExtra("isReadMessage",false);
        }

        // An empty creator name leaves the poster name and initials views untouched. A non-empty
        // one also gets an initials colour from RandomHelper, picked anew each time the screen
        // opens.
        if (messageInfo.getCreatedBy().length() > 0) {

            posterName.setText(messageInfo.getCreatedBy());
            // Set Initials name

            shortProfileName.setText(initialsHelper.getInitials(messageInfo.getCreatedBy()));
            shortProfileName.setTextColor(getResources().getColor(themeHelper.randomColor()));
        }
        messageSubTitle.setText(messageInfo.getGroupName());
        // Setup recyclerView
        assetRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The adapter receives the message's members list as its items, plus this activity.
        assetAdapter = new PreviewAdapter(messageInfo.getMembers(),this);
        assetRecyclerView.setAdapter(assetAdapter);

        // Set posted date Time
        if (messageInfo.getCreatedDate() != null) {

            // Skipped when there is no created date, so the date view keeps its layout text.
            dateTimeText.setText(new DateFormatter().formatDate(messageInfo.getCreatedDate()));
        }
        // The view named groupName shows getStatus, and on the next line Glide loads the profile
        // picture from whatever getRole returns, showing a half-size thumbnail first.
        groupName.setText(messageInfo.getStatus());
        Glide.with(this).load(messageInfo.getRole()).thumbnail(0.5f).into(profilePic);

        // Only the user who posted the message can delete it
            if(!AppConstants.groupRepository.getUserId().equals(messageInfo.getDescription())){

                // Delete layout
                deleteLayout.setVisibility(View.GONE);
                // Delete stays only when the signed-in user id equals
                // messageInfo.getDescription(). Otherwise both the tap target and its label are
                // removed from the layout.
                deleteLabel.setVisibility(View.GONE);
            }

        // Marks the message read once on open, only when it is unread (isActive false) and the
        // device is online. An offline open sends nothing, and this screen does not retry later.
        if(!messageInfo.isActive() && new NetworkChecker(this).isOnline() ){

            markMessageRead();
        }
        // A message already bookmarked starts with the filled icon and blue circle, the same look
        // onSuccess applies after "updateBookmark".
        if(messageInfo.isDeleted()){

            bookmarkIcon.setImageResource(R.drawable.bookmark);
            bookmarkLayout.setBackgroundResource(R.drawable.solid_blue_circle_with_white_stroke);

        }
    }

    /**
     * Sends a DELETE with the user and message ids as headers, not in a body. The reply is handled
     * in onSuccess under the "deleteMessage" tag.
     */
    private void deleteMessage(String messageId){

        showLoading();

        Request request = new Request.Builder()
                .url(AppConstants.deleteMessageUrl)
                .addHeader("userid",AppConstants.groupRepository.getUserId())
                .addHeader("messageid",messageId)
                .delete()
                .build();

        ApiClient apiClient = new ApiClient();
        apiClient.execute(request,this,"deleteMessage");
    }

    /**
     * Runs without the loading dialog, so the user sees nothing of this call unless it fails and
     * onFailure shows an error.
     */
    private void markMessageRead(){

        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        // OkHttp's PUT must carry a body, so a single placeholder form field is added while the
        // ids travel in headers.
        formBodyBuilder.add("fakeKey","fakeKey");

        Request request = new Request.Builder()
                .url(AppConstants.updateMessageReadStatusUrl)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid",AppConstants.groupRepository.getUserId())
                .addHeader("messageid",messageInfo.getGroupId())
                .put(formBodyBuilder.build())
                .build();

        ApiClient apiClient = new ApiClient();
        apiClient.execute(request,this,"setMessageReadStatus");
    }

    /**
     * Shared by bookmarking and unbookmarking. bookmarkStatus picks the direction on the server,
     * and requestTag ("updateBookmark" or "unBookmark") picks the UI update in onSuccess.
     */
    private void setBookmarkStatus(String messageId,boolean bookmarkStatus,String requestTag){

        showLoading();

        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        formBodyBuilder.add("messageId", messageId);
        // Appending to "" turns the boolean into the text "true" or "false".
        formBodyBuilder.add("bookmarkStatus", bookmarkStatus+"");

        Request request = new Request.Builder()
                .url(AppConstants.updateBookMarkMessageUrl)
                .addHeader("userid",AppConstants.groupRepository.getUserId())
                .put(formBodyBuilder.build())
                .build();

        ApiClient apiClient = new ApiClient();
        apiClient.execute(request,this,requestTag);
    }

    private void initViews(){


        toolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        profilePic = (ImageView)findViewById(R.id.ivProfilePic);
        groupName = (TextView)findViewById(R.id.tvGroupName);
        dateTimeText = (TextView)findViewById(R.id.tvDateTime);
        shortProfileName = (TextView)findViewById(R.id.tvShortProfileName);

        infoLayout = (LinearLayout)findViewById(R.id.llInfo);
        deleteLayout = (RelativeLayout)findViewById(R.id.rlDelete);
        deleteLabel = (TextView) findViewById(R.id.tvTrash);
        bookmarkIcon = (ImageView)findViewById(R.id.ivBookMark);
        bookmarkLayout = (RelativeLayout)findViewById(R.id.rlBookMark);
        // The toolbar has to be installed as the action bar before getSupportActionBar returns it.
        // The built-in title is hidden because toolbar_title is centred by ViewUtils instead.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.centerToolbarTitle(toolbar);
        posterName = (TextView) findViewById(R.id.tvPosterName);
        messageSubTitle = (TextView)findViewById(R.id.tvMessageSubTitle);
        assetRecyclerView = (RecyclerView)findViewById(R.id.rvMessageAsset);

        // The delete, bookmark and information areas all route to onClick, which tells them apart
        // by view id.
        deleteLayout.setOnClickListener(this);
        findViewById(R.id.rlBookMark).setOnClickListener(this);
        findViewById(R.id.rlInformation).setOnClickListener(this);
    }

    /**
     * The first call creates the dialog. Later calls reuse it and restart its spinner with
     * resumeRotation, and every call shows it as non-cancelable.
     */
    private void showLoading(){

        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }else {

            loadingDialog.resumeRotation();
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * The tag is handed back through onResult, so that one callback can tell which question the
     * user answered.
     */
    private void showConfirmDialog(String title,String message,String buttonType,String tag){

        CustomAlertDialog alertDialog = new CustomAlertDialog(this,buttonType,tag,title,message,this);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {

            switch (view.getId()){

                case R.id.rlInformation:

                    // Every action checks connectivity up front. When offline it shows the same
                    // auto-hiding no-internet alert and queues no request.
                    if(new NetworkChecker(this).isOnline()){

                        new MessageInfoDialog(MessagePreview.this, messageInfo).show();
                    }else {

                        String message = getResources().getString(R.string.noInternetConnectionMessage);

                        AutoHideAlertDialog autoHideDialog = new AutoHideAlertDialog(this,"Alert!",message);
                        autoHideDialog.show();
                    }

                    break;

                case R.id.rlBookMark:

                    if(new NetworkChecker(this).isOnline()){

                        // Removing a bookmark asks for confirmation first and continues in
                        // onResult; adding one goes straight to the server.
                        if(messageInfo.isDeleted()){

                            String message = getResources().getString(R.string.confirmationForRemoveBookmarkMessage);

                            CustomAlertDialog customAlertDialog = new CustomAlertDialog(this,"showYesButton","confirmForUnBookmark","Alert!",message,this);
                            customAlertDialog.show();
                        }else {

                            setBookmarkStatus(messageInfo.getGroupId(),true,"updateBookmark");
                        }

                    }else {

                        String message = getResources().getString(R.string.noInternetConnectionMessage);

                        AutoHideAlertDialog autoHideDialog = new AutoHideAlertDialog(this,"Alert!",message);
                        autoHideDialog.show();
                    }

                    break;

                case R.id.rlDelete:

                    if(new NetworkChecker(this).isOnline()){

                        String title = "Alert!";
                        String message = getResources().getString(R.string.confirmationForDeleteMessage);

                        showConfirmDialog(title,message,"showYesButton","confirmForDeleteMsg");

                    }else {

                            String message = getResources().getString(R.string.noInternetConnectionMessage);

                            AutoHideAlertDialog autoHideDialog = new AutoHideAlertDialog(this,"Alert!",message);
                            autoHideDialog.show();
                    }

                    break;


            }
    }

    @Override
    public void onSuccess(String result, String requestTag) {

        // The loading dialog is dismissed before the reply is examined, so it closes on every
        // outcome.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(loadingDialog != null) {

                    loadingDialog.dismissProgress();
                }
            }
        });

        // A body containing this text is treated as a missing endpoint and is never parsed as
        // JSON.
        if (result.contains("404 Not Found")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    String title = getResources().getString(R.string.title404);
                    String message = getResources().getString(R.string.error_message404);

                    AutoHideAlertDialog autoHideAlertDialog = new AutoHideAlertDialog(MessagePreview.this,title,message);
                    autoHideAlertDialog.show();

                }
            });

        } else {

            try {

                JSONObject jsonObject = new JSONObject(result);

                // Both keys must be present; if either is missing or the body isn't JSON, the
                // catch below shows the invalid-reply alert. For example,
                // {"statusCode":0,"message":"ok"} with tag "unBookmark" sets the outline icon and
                // clears the deleted flag.
                int statusCode = jsonObject.getInt("statusCode");
                final String message = jsonObject.getString("message");
                final Runnable uiRunnable;

                // Zero means success. Any other code shows the server's message and changes
                // nothing locally.
                if (statusCode == 0) {

                    if(requestTag.equals("deleteMessage")){

                        uiRunnable = new Runnable() {
                            @Override
                            public void run() {

                                String deleteMessage = getResources().getString(R.string.successFullyDeleteMessage);

                                Toast.makeText(MessagePreview.this, deleteMessage, Toast.LENGTH_LONG).show();

                                // finish only schedules the close, so the refresh calls after it
                                // still run.
                                finish();
                                // When opened from MainActivity, only that list refreshes. When
                                // opened from GroupMessageList, both that list and MainActivity's
                                // refresh.
                                if(previousClassName != null && previousClassName.equals("MainActivity")){
                                    MainActivity.instance.onRefresh();
                                }else if(previousClassName != null && previousClassName.equals("GroupMessageList")){

                                    GroupMessageList.activeInstance.onRefresh();

                                    MainActivity.instance.onRefresh();
                                }
                            }
                        };

                    }else if(requestTag.equals("setMessageReadStatus")){

                        uiRunnable = new Runnable() {
                            @Override
                            public void run() {


                                if(previousClassName != null && previousClassName.equals("MainActivity")){
                                    MainActivity.instance.onRefresh();
                                }else if(previousClassName != null && previousClassName.equals("GroupMessageList")){

                                    GroupMessageList.activeInstance.onRefresh();

                                    MainActivity.instance.onRefresh();
                                }
                            }
                        };

                    }else if(requestTag.equals("updateBookmark")){

                        uiRunnable = new Runnable() {
                            @Override
                            public void run() {

                                bookmarkIcon.setImageResource(R.drawable.bookmark);
                                bookmarkLayout.setBackgroundResource(R.drawable.solid_blue_circle_with_white_stroke);

                                if(previousClassName != null && previousClassName.equals("MainActivity")){

                                    MainActivity.instance.onRefresh();
                                }else if(previousClassName != null && previousClassName.equals("GroupMessageList")){

                                    GroupMessageList.activeInstance.onRefresh();

                                    MainActivity.instance.onRefresh();
                                }
                                // The local flag flips only after the server confirms, so a failed
                                // request leaves the icon and flag as they were.
                                messageInfo.setDeleted(true);

                                String message = "This message has been bookmark.";
                                Toast.makeText(MessagePreview.this,message,Toast.LENGTH_LONG).show();
                            }
                        };

                    }else if(requestTag.equals("unBookmark")){

                        uiRunnable = new Runnable() {
                            @Override
                            public void run() {

                                bookmarkIcon.setImageResource(R.drawable.ic_black_bookmark);
                                bookmarkLayout.setBackgroundResource(R.drawable.gray_stroke_circle);

                                if(previousClassName != null && previousClassName.equals("MainActivity")){

                                    MainActivity.instance.onRefresh();
                                }else if(previousClassName != null && previousClassName.equals("GroupMessageList")){

                                    GroupMessageList.activeInstance.onRefresh();

                                    MainActivity.instance.onRefresh();
                                }
                                messageInfo.setDeleted(false);

                                String message = "This message has been removed from bookmark list.";
                                Toast.makeText(MessagePreview.this,message,Toast.LENGTH_LONG).show();
                            }
                        };
                    }else {

                        // An unknown tag ends here with no UI change; the loading dialog was
                        // already dismissed above.
                        return;
                    }

                } else {

                    uiRunnable = new Runnable() {
                        @Override
                        public void run() {

                            new AutoHideAlertDialog(MessagePreview.this,"Alert!",message).show();
                        }
                    };
                }

                runOnUiThread(uiRunnable);

            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(MessagePreview.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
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

                if(loadingDialog != null){
                    loadingDialog.dismissProgress();
                }
                new AutoHideAlertDialog(MessagePreview.this,"Error!",msg).show();

            }
        });
    }

    @Override
    public void onResult(String userResponse, String tag) {

        if(userResponse.equals("yes")){

            if(tag.equals("confirmForDeleteMsg")){

                deleteMessage(messageInfo.getGroupId());

            }else if(tag.equals("confirmForUnBookmark")){

                setBookmarkStatus(messageInfo.getGroupId(),false,"unBookmark");
            }
        }
    }

}
