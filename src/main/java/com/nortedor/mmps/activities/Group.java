/*
 * Shows the list of groups fetched from the server, lets the user refresh it by swiping or through
 * ReloadCallback, and lets the user create a group through a dialog. onCreate reads intent extras
 * to pick a mode: member list, add message, or plain. It then builds the adapter over the shared
 * groups list, shows the loading dialog and calls fetchGroupList. ApiClient answers through
 * onSuccess or onFailure, and both post their UI work with runOnUiThread. onSuccess refills groups
 * in place and hands it to the adapter. onActivityResult passes a picked file result to the open
 * CreateGroupDialog instance, if there is one.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.GroupListAdapter;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CreateGroupDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.callbacks.ReloadCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.e.Announcement;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.FilePicker;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;
import com.nortedor.mmps.utilities.ViewUtils;

import java.util.ArrayList;

public class Group extends AppCompatActivity implements View.OnClickListener, ResponseCallback, ReloadCallback {

    protected TextView titleText;
    protected Toolbar toolbar;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView groupList;
    protected LinearLayout createGroupLayout;
    /**
     * Backing list for the adapter; onSuccess clears and refills this same object rather than
     * assigning a new list.
     */
    ArrayList<Announcement> groups = new ArrayList<>();
    LoadingDialog loadingDialog;
    GroupListAdapter adapter;
    /**
     * Set from JsonParser.isAdmin only in plain mode; onSuccess makes the create layout visible
     * when true and never hides it again.
     */
    private boolean showCreateButton;
    /**
     * Set once in onCreate; at most one of these two flags is read from the intent, so both cannot
     * be true.
     */
    boolean memberListMode;
    boolean addMessageMode;
    TagLogger logger = TagLogger.of(Group.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initViews();
        new ToolbarHelper().setupBackButton(this, toolbar, logger);
        // When both extras are present, only isOpenForMemberList is read and addMessageMode stays
        // false.
        if (getIntent().hasExtra("isComingToAddMessage") || getIntent().hasExtra("isOpenForMemberList")) {

            if (getIntent().hasExtra("isOpenForMemberList")) {

                if (getIntent().getBooleanExtra("isOpenForMemberList", false)) {
                    memberListMode = true;
                } else {
                    memberListMode = getIntent().getBooleanExtra("isOpenForMemberList", false);
                }
            } else {
                addMessageMode = getIntent().getBooleanExtra("isComingToAddMessage", false);
            }
            // Either special mode turns the screen into a picker, so the title becomes the
            // select-device string.
            if (addMessageMode || memberListMode) {
                titleText.setText(getResources().getString(R.string.selectDevice));
            }
        }
        // Built after the mode flags are settled, because addMessageMode is passed in here and is
        // not updated later.
        adapter = new GroupListAdapter(groups, this, addMessageMode, this);
        groupList.setAdapter(adapter);
        // showLoading must run before fetchGroupList, because fetchGroupList's offline and
        // missing-id paths call loadingDialog.dismissProgress and would fail on a null dialog.
        showLoading();
        fetchGroupList();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh shows only the spinner; the loading dialog is not shown again on
                // this path.
                refreshLayout.setRefreshing(true);
                fetchGroupList();
            }
        });
    }

    /**
     * Initializing all views and widgets.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlGroupLayout);
        createGroupLayout = (LinearLayout) findViewById(R.id.llCreateGroup);
        // Taps on the create layout go to onClick, which opens the create dialog by view id.
        createGroupLayout.setOnClickListener(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.centerToolbarTitle(toolbar);
        groupList = (RecyclerView) findViewById(R.id.rv_groupList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        groupList.setLayoutManager(linearLayoutManager);
        groupList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCreateGroup:
                showCreateGroupDialog();
                break;

        }
    }

    /**
     * Show dialog to create new group.
     *
     */
    private void showCreateGroupDialog() {
        Announcement announcement = new Announcement();
        // The dialog gets a fresh, empty Announcement each time, so nothing from an earlier dialog
        // carries over.
        CreateGroupDialog createGroupDialog = new CreateGroupDialog(this, this, false, announcement);
        createGroupDialog.setCancelable(true);
        createGroupDialog.show();
    }

    /**
     * One LoadingDialog is reused; later calls resume its rotation instead of building a new one,
     * and it stays non-cancelable while a request is pending.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } else {
            loadingDialog.resumeRotation();
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Fetching groups.
     *
     */
    private void fetchGroupList() {
        // A request goes out only when the device is online, the repository exists, and both the
        // user id and company id are non-empty. Otherwise nothing is sent, and the loading dialog
        // and refresh spinner are put away here.
        boolean isOnline = new NetworkChecker(this).isOnline();

        if (isOnline) {

            if (AppConstants.groupRepository != null) {
                if ((AppConstants.groupRepository.getUserId() != null)
                        && (AppConstants.groupRepository.getUserId().length() > 0) && (AppConstants.companyId.length() > 0)) {
                    String url = AppConstants.userGroupListUrl;

                    // The user id and company id travel as headers on a GET. The tag
                    // "getGroupList" is returned to the callbacks, though onSuccess does not look
                    // at it.
                    Request request = new Request.Builder().url(url)
                            .header("User-Agent", "OkHttp Headers.java")
                            .addHeader("userid", AppConstants.groupRepository.getUserId())
                            .addHeader("companyid", AppConstants.companyId)
                            .get()
                            .build();

                    new ApiClient().execute(request, this, "getGroupList");
                    // Returning here leaves the spinner and dialog running until onSuccess or
                    // onFailure dismisses them.
                    return;
                }
            }
        } else {
            String alertMessage = getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(this, "Alert!", alertMessage).show();
        }
        refreshLayout.setRefreshing(false);
        loadingDialog.dismissProgress();
    }

    @Override
    public void onSuccess(String response, String tag) {

        // The admin check only matters in plain mode, the only mode where creating a group is
        // offered.
        if (!memberListMode && !addMessageMode) {
            JsonParser jsonParser = new JsonParser();
            showCreateButton = jsonParser.isAdmin(response);
        }

        // Parsing runs on the callback's thread before the UI post; the result is final so the
        // Runnable can capture it.
        final ArrayList<Announcement> parsedGroups = new JsonParser().parseGroups(response);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showCreateButton) {
                    createGroupLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                groups.clear();
                // In add-message mode only groups whose status is admin or incharge are kept,
                // ignoring case. For example, statuses "Admin", "member" and "InCharge" keep the
                // first and third.
                if (addMessageMode) {
                    for (int i = 0; i < parsedGroups.size(); i++) {
                        String role = parsedGroups.get(i).getStatus().toLowerCase();
                        if (role.equals("admin") || role.equals("incharge")) {
                            groups.add(parsedGroups.get(i));
                        }
                    }
                } else {
                    groups.addAll(parsedGroups);
                }
                loadingDialog.dismissProgress();
                // Passes the same list object the adapter was built with, now holding the new
                // contents.
                adapter.setGroups(groups);
            }
        });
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
                Toast.makeText(Group.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reached through ReloadCallback; shows the loading dialog before fetching, in the same order
     * onCreate uses.
     */
    @Override
    public void onReload() {
        showLoading();
        fetchGroupList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FilePicker turns the activity result into a UserProfile, which goes to the static
        // CreateGroupDialog.instance only while that is set.
        UserProfile profile = new FilePicker().handleActivityResult(requestCode, resultCode, data, this);

        if (CreateGroupDialog.instance != null) {
            CreateGroupDialog.instance.onItemSelected(profile);
        }
    }
}
