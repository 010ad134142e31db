/*
 * Shows, in a full-screen dialog, two lists of members: those who read a message and those who did
 * not. onCreate sets up both RecyclerViews first and then starts the request, so the lists exist
 * before any response arrives. The request goes through ApiClient with this dialog as its
 * ResponseCallback. onSuccess and onFailure both move to the UI thread and close the loading
 * dialog. They then either fill both lists from the parsed JSON or show an auto-hiding alert.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.MessageInfoAdapter;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.e.Reminder;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A full-screen list of who has read a message and who has not, fetched from the server when the
 * dialog is shown.
 */
public class MessageInfoDialog extends Dialog implements View.OnClickListener, ResponseCallback {

    /**
     * Used for runOnUiThread, for string resources, and as the context of the adapters and alert
     * dialogs.
     */
    private Activity activity;
    private GroupInfo message;
    /**
     * Created on the first fetch and reused if a fetch runs again.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set in onCreate. onSuccess relies on onCreate having run, which holds because the fetch
     * starts there.
     */
    protected RecyclerView readList;
    protected RecyclerView unreadList;

    public MessageInfoDialog(Activity activity, GroupInfo message) {
        super(activity, R.style.FullScreenThemeDialog);
        this.activity = activity;
        this.message = message;
    }

    /**
     * The message's id is its groupId.
     */
    private void fetchReadMembers() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);
        // Not cancelable, so only hideLoading closes it. Both response paths call it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // A GET with the user id and message id as headers and no body.
        // AppConstants.groupRepository must already hold a signed-in user, or getUserId throws a
        // NullPointerException.
        Request request = new Request.Builder()
                .url(AppConstants.messageReadMembersUrl)
                .addHeader("userid", AppConstants.groupRepository.getUserId())
                .addHeader("messageid", message.getGroupId())
                .get()
                .build();

        // The tag comes back with the response, but this dialog sends one request and ignores it.
        new ApiClient().execute(request, this, "getMessageReadMembers");
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismissProgress();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivClose)
            dismiss();
    }

    /**
     * Arrives on the network thread, so the lists are filled on the UI thread.
     */
    @Override
    public void onSuccess(final String response, String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // A not-found body is caught by its text before any JSON parsing is tried.
                if (response.contains("404 Not Found")) {
                    String title = activity.getResources().getString(R.string.title404);
                    String errorMessage = activity.getResources().getString(R.string.error_message404);
                    new AutoHideAlertDialog(activity, title, errorMessage).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A statusCode of 0 fills the lists. Any other code shows the server's
                    // "message". A missing key throws JSONException, handled below.
                    if (jsonObject.getInt("statusCode") == 0) {
                        JsonParser parser = new JsonParser();
                        ArrayList<Reminder> readMembers = parser.parseReadMembers(response);
                        // Both lists are parsed from the same full response string.
                        ArrayList<Reminder> unreadMembers = parser.parseUnreadMembers(response);
                        // New adapters replace any earlier ones, so a repeated fetch shows only
                        // the latest data.
                        readList.setAdapter(new MessageInfoAdapter(activity, readMembers));
                        unreadList.setAdapter(new MessageInfoAdapter(activity, unreadMembers));
                    } else {
                        new AutoHideAlertDialog(activity, "Alert!", jsonObject.getString("message")).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged. The loading dialog is already gone, and the
                    // lists stay as they were.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFailure(final String errorMessage, String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // The message from ApiClient is shown unchanged.
                new AutoHideAlertDialog(activity, "Error!", errorMessage).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_info_layout);
        if (getWindow() != null) {
            // Setting MATCH_PARENT in both directions makes the window fill the screen rather than
            // keep the dialog's own size.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        findViewById(R.id.ivClose).setOnClickListener(this);
        readList = (RecyclerView) findViewById(R.id.rvReadMembers);
        readList.setLayoutManager(new LinearLayoutManager(activity));
        unreadList = (RecyclerView) findViewById(R.id.rvUnreadMembers);
        unreadList.setLayoutManager(new LinearLayoutManager(activity));

        // Called last, so the views the response fills are already bound.
        fetchReadMembers();
    }
}
