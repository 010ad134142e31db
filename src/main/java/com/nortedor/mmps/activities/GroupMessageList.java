/*
 * Shows the posts of one group, named by intent extras, and lets admins and in-charge members post
 * or open the member screen. onCreate stores itself in the static activeInstance, reads the extras
 * and sets the post and admin views by role. It then calls requestMessages with tag
 * "getMessageList"; swipe refresh and onRefresh use "updateMessageList" instead. ApiClient answers
 * through onSuccess or onFailure. onSuccess first checks the raw body for a 404 page, then reads
 * the JSON statusCode and rebuilds the adapter according to the tag, posting every view change
 * with runOnUiThread. onDestroy clears activeInstance only if it still points at this screen.
 */
package com.nortedor.mmps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.MessageListAdapter;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.callbacks.RefreshCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;
import com.nortedor.mmps.utilities.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageList extends AppCompatActivity implements View.OnClickListener, ResponseCallback, RefreshCallback {

    protected TextView titleText;
    protected Toolbar toolbar;
    protected RecyclerView messageList;
    protected ImageView postButton;
    protected SwipeRefreshLayout refreshLayout;
    protected LinearLayout adminLayout;
    protected TextView noMessageText;
    LoadingDialog loadingDialog;
    /**
     * Static so code outside this activity can reach onRefresh on the live screen, for example
     * after a post is added.
     */
    public static RefreshCallback activeInstance;
    String groupName, groupId, role, groupLogoUrl;
    MessageListAdapter messageAdapter;
    /**
     * Replaced by each parsePosts result rather than filled in place; a new adapter is built
     * around each new list.
     */
    ArrayList<GroupInfo> messageItems;
    ArrayList<UserProfile> messages;
    private static final TagLogger logger = TagLogger.of(GroupMessageList.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_list);
        // Holds whichever instance was created most recently, until it is destroyed.
        activeInstance = this;
        initViews();

        new ToolbarHelper().setupBackButton(this, toolbar, logger);
        Intent intent = getIntent();
        if (intent.hasExtra("groupName")) {
            groupName = intent.getStringExtra("groupName");
        }
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if(intent.hasExtra("role")) {
            role = intent.getStringExtra("role");
            // Lower-cased once here so the role checks below and the adapter see a single
            // spelling, e.g. "InCharge" becomes "incharge".
            role = role.toLowerCase();
        }
        if (intent.hasExtra("groupLogoUrl")) {
            groupLogoUrl = intent.getStringExtra("groupLogoUrl");
        }
        // Expects the role extra to be present. Only "admin" and "incharge" see the post button,
        // and only "admin" also sees adminLayout; any other role hides the post button.
        if(!role.equals("admin") && !role.equals("incharge")) {
            postButton.setVisibility(View.GONE);
        } else {
            postButton.setVisibility(View.VISIBLE);
            if(role.equals("admin"))
                adminLayout.setVisibility(View.VISIBLE);
        }
        // Created before the first request, since onSuccess calls messageItems.clear() before
        // parsing.
        messageItems = new ArrayList<>();
        messages = new ArrayList<>();
        requestMessages("getMessageList");
        titleText.setText(groupName);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                requestMessages("updateMessageList");
            }
        });
    }

    /**
     * <p>Initializing all layout views.</p>
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlGroupMessageLayout);
        // This layout reuses the llCreateGroup id for its admin-only section.
        adminLayout = (LinearLayout) findViewById(R.id.llCreateGroup);
        noMessageText = (TextView) findViewById(R.id.tvNoMessage);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.centerToolbarTitle(toolbar);
        messageList = (RecyclerView) findViewById(R.id.rv_messageList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());

        postButton = (ImageView) findViewById(R.id.ivPostMessage);
        postButton.setOnClickListener(this);

        // The add-group row opens the member screen through onClick.
        findViewById(R.id.rlAddGroup).setOnClickListener(this);
    }

    @Override
    public void onSuccess(String response, String tag) {

        // Spinner and dialog are put away first, whatever the response turns out to be.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (loadingDialog != null) {
                    loadingDialog.dismissProgress();
                }
            }
        });
        // A plain substring test on the raw body catches an HTML 404 page before JSON parsing is
        // tried, shows an alert and stops.
        if (response.contains("404 Not Found")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title    = getResources().getString(R.string.title404);
                    String message  = getResources().getString(R.string.error_message404);
                    new AutoHideAlertDialog(GroupMessageList.this, title, message).show();
                }
            });
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A statusCode of 0 means success, and any other value shows the "No Message Found."
            // toast. A body that is not JSON or has no statusCode shows an alert.
            int statusCode = jsonObject.getInt("statusCode");

            if (statusCode == 0) {
                // The first load only shows the list when there are posts. With zero posts it
                // hides the list for the no-message text, and this branch never shows the list
                // again.
                if (tag.equals("getMessageList")) {
                    messageItems.clear();
                    // The clear empties the old list still held by the current adapter; the field
                    // then points at the new list, which the Runnable reads when it runs.
                    messageItems = new JsonParser().parsePosts(response);

                    if (messageItems.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each load builds a new adapter with the role and the source
                                // label "GroupMessageList" rather than updating the existing one.
                                messageAdapter = new MessageListAdapter(messageItems, GroupMessageList.this, role, "GroupMessageList");
                                messageList.setAdapter(messageAdapter);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noMessageText.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else if (tag.equals("updateMessageList")) {

                    // Refresh always swaps in a new adapter and sets visibility both ways. For
                    // example, 0 posts shows the no-message text and hides the list; 3 posts does
                    // the reverse, which also undoes an empty first load.
                    messageItems.clear();
                    messageItems = new JsonParser().parsePosts(response);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageAdapter = new MessageListAdapter(messageItems, GroupMessageList.this, role, "GroupMessageList");
                            messageList.setAdapter(messageAdapter);
                            if (messageItems.size() == 0) {
                                noMessageText.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                noMessageText.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else {
                // Any non-zero statusCode leaves the current list as it is and only shows a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GroupMessageList.this, "No Message Found.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (JSONException e) {
            // A body that is not JSON, or lacks an int statusCode, ends up here and shows the 404
            // title with the invalid-reply message.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AutoHideAlertDialog(GroupMessageList.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
                }
            });
        }
    }

    @Override
    public void onFailure(final String message, String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (loadingDialog != null) {
                    loadingDialog.dismissProgress();
                }
                Toast.makeText(GroupMessageList.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * <p>Requesting for messages.</p>
     * @param tag this argument is used to identify the request.
     */
    private void requestMessages(String tag) {
        // Every request, first or refresh, shows the shared non-cancelable loading dialog,
        // creating it once and resuming its rotation afterwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } else {
            loadingDialog.resumeRotation();
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        String url = AppConstants.groupMessageListUrl;

        Request messageRequest = new Request.Builder().url(url)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.groupRepository.getUserId())
                .addHeader("groupid", groupId)
                .addHeader("companyid", AppConstants.companyId)
                .get()
                .build();

        // The tag is passed back to onSuccess, which uses it to choose between first load and
        // refresh handling.
        new ApiClient().execute(messageRequest, this, tag);
    }

    /**
     * Called through RefreshCallback, e.g. via activeInstance; unlike the swipe listener it shows
     * the loading dialog but does not turn on the swipe spinner.
     */
    @Override
    public void onRefresh() {
        requestMessages("updateMessageList");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance registered when an older one is destroyed after it.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivPostMessage:
                // Passes the group name and id to AddMessage and slides the new screen in from the
                // left.
                Intent intent = new Intent(getApplicationContext(), AddMessage.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.rlAddGroup:
                // Sends the three extras that JoinMemberAtGroupActivity reads in its onCreate.
                intent = new Intent(this, JoinMemberAtGroupActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupLogoUrl", groupLogoUrl);
                startActivity(intent);
                break;
        }
    }
}
