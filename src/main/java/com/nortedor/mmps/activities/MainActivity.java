/*
 * Shows the signed-in user's message feed and serves as the hub the navigation drawer calls into
 * through ApiService. onCreate registers the activity in static fields, binds an adapter to the
 * messages list and fires three requests: the message list, the group list and the company
 * preference. Every reply comes back to onSuccess or onFailure with its tag. The loading and
 * refresh indicators are cleared first, then the reply is routed: posts fill the feed, the group
 * reply sets the role and admin controls, and the preference reply sets the refresh interval. A
 * timer is restarted in onPostResume and stopped in onPause once that interval is known.
 * Bookmarks, the profile dialogs and navigation to other screens hang off clicks and drawer
 * callbacks.
 */
package com.nortedor.mmps.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.MessageListAdapter;
import com.nortedor.mmps.callbacks.ApiService;
import com.nortedor.mmps.callbacks.ItemClickCallback;
import com.nortedor.mmps.callbacks.PreviewCallback;
import com.nortedor.mmps.callbacks.RefreshCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AccountInfoDialog;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.BookmarkMessageDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.dialog.ProfileNameDialog;
import com.nortedor.mmps.dialog.ProfilePhotoDialog;
import com.nortedor.mmps.fragment.FragmentDrawer;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.AppController;
import com.nortedor.mmps.utilities.ContactLoader;
import com.nortedor.mmps.utilities.FilePicker;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.OtpTimer;
import com.nortedor.mmps.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ApiService, ResponseCallback, RefreshCallback, PreviewCallback {

    AppController appController;

    /**
     * Set only when the group-list reply gives the role admin or incharge. It gates openMembers
     * and the post button.
     */
    boolean isAdmin;

    protected Toolbar toolbar;

    protected TextView titleView;

    /**
     * Counts Back presses for the press-twice-to-exit rule in onBackPressed; a handler resets it
     * to 0 after 1500 ms.
     */
    private int backPressCount = 0;

    protected DrawerLayout drawerLayout;

    ActionBarDrawerToggle drawerToggle;

    protected ImageView postButton;

    protected ImageView closeButton;

    protected RecyclerView recyclerView;

    /**
     * The list the adapter holds. It is only cleared and refilled on the UI thread, from
     * messageList.
     */
    ArrayList<GroupInfo> messages = new ArrayList<>();

    /**
     * Latest parsed post reply. It is reversed in place before being copied into messages.
     */
    ArrayList<GroupInfo> messageList = new ArrayList<>();

    /**
     * Replaced by each bookmark reply and handed to BookmarkMessageDialog.
     */
    ArrayList<GroupInfo> bookmarks = new ArrayList<>();

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Requested with code 1, which onRequestPermissionsResult matches.
     */
    private String[] contactsPermission = {Manifest.permission.READ_CONTACTS};

    /**
     * Created once by showLoading and reused. Both reply callbacks dismiss it.
     */
    LoadingDialog loadingDialog;

    MessageListAdapter messageAdapter;

    private OtpTimer refreshTimer;

    /**
     * Stays 0 until the company-preference reply sets it. Both startRefreshTimer and onPostResume
     * start the timer only when it is above 0.
     */
    private int refreshTime;

    /**
     * Null until the group-list reply arrives, so the adapter is built with a null role and gets
     * the real one later from loadUserRole.
     */
    private String userRole;

    /**
     * Static handle to the current activity, set in onCreate and cleared in onDestroy.
     */
    public static RefreshCallback instance;

    /**
     * Creates the timer if needed. It starts the timer on the UI thread because it is called from
     * onSuccess, which runs on the reply's thread.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null)
            refreshTimer = new OtpTimer();
        if (refreshTime > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTimer.start(MainActivity.this, refreshTime);
                }
            });
        }
    }

    /**
     * With the permission already granted, contacts load at once; otherwise the system prompt is
     * shown and onRequestPermissionsResult finishes the job.
     */
    private void requestContactsPermission() {
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
            return;
        }
        ActivityCompat.requestPermissions(this, contactsPermission, 1);
    }

    /**
     * Reads contacts on a new thread and stores them in the static AppConstants.contactList. An
     * exception is only printed, and the previous list stays.
     */
    private void loadContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppConstants.contactList = new ContactLoader().loadContacts(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The extra key depends on the flag and the value is the flag itself. Example: true sends
     * isOpenForMemberList=true, and false sends isComingToAddMessage=false. The session from
     * AppConstants.groupRepository goes along as userInfo.
     */
    private void openGroupScreen(boolean isOpenForMemberList) {
        Intent intent = new Intent(getApplicationContext(), Group.class);
        String tag = "isOpenForMemberList";
        if (!isOpenForMemberList)
            tag = "isComingToAddMessage";
        intent.putExtra(tag, isOpenForMemberList);
        intent.putExtra("userInfo", AppConstants.groupRepository);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Sent without a network check. The reply comes back tagged getCompanyPreference and supplies
     * refreshTime.
     */
    private void fetchCompanyPreference(String companyId) {
        Request getCompanyPreferenceRequest = new Request.Builder()
                .url(AppConstants.companyPreferenceUrl)
                .header("User-Agent", "OkHttp Headers.java")
                .header("companyid", companyId)
                .get().build();
        ApiClient apiClient = new ApiClient();
        apiClient.execute(getCompanyPreferenceRequest, this, "getCompanyPreference");
    }

    /**
     * The tag is passed through to onSuccess, which uses it to decide how the feed is replaced.
     * Offline, an alert is shown. Online with no user id, no request is sent.
     */
    private void fetchMessages(String tag) {
        NetworkChecker checker = new NetworkChecker(this);
        if (checker.isOnline()) {
            if (AppConstants.groupRepository != null && AppConstants.groupRepository.getUserId().length() > 0) {
                Request getMessagesRequest = new Request.Builder()
                        .url(AppConstants.messageListUrl)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.groupRepository.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .get().build();
                ApiClient apiClient = new ApiClient();
                apiClient.execute(getMessagesRequest, this, tag);
            }
        } else {
            String title = "Alert!";
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(this, title, message).show();
        }
    }

    /**
     * Any role other than admin or incharge leaves isAdmin as it was. The adapter and post button
     * are changed on the UI thread. The contacts permission is asked for only when the reply also
     * passes JsonParser.isAdmin.
     */
    private void loadUserRole(final String response) {
        userRole = new JsonParser().getUserRole(response);
        if (userRole.equals("admin") || userRole.equals("incharge"))
            isAdmin = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.setRole(userRole);
                if (isAdmin) {
                    if (new JsonParser().isAdmin(response))
                        requestContactsPermission();
                    postButton.setVisibility(View.VISIBLE);
                } else
                    postButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On the updateMessageList tag the feed is always replaced. Otherwise it is replaced only when
     * the new list is non-empty and its size differs from what is shown. Example: 12 shown and 12
     * received leaves the feed alone, while 15 received reverses and shows them. onSuccess calls
     * this on the UI thread, so the inner runOnUiThread runs immediately.
     */
    private void refreshMessageList(String tag) {
        if (tag.equals("updateMessageList")) {
            Collections.reverse(messageList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.clear();
                    messages.addAll(messageList);
                    messageAdapter.setMessages(messages);
                }
            });
        } else if (messageList.size() > 0 && messageList.size() != messages.size()) {
            Collections.reverse(messageList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.clear();
                    messages.addAll(messageList);
                    messageAdapter.setMessages(messages);
                }
            });
        }
    }

    /**
     * Dereferences AppConstants.groupRepository directly, so it needs a session to be present. The
     * reply is tagged getGroupList and feeds loadUserRole.
     */
    private void fetchGroupList() {
        Request getGroupRequest = new Request.Builder()
                .url(AppConstants.userGroupListUrl)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.groupRepository.getUserId())
                .addHeader("companyid", AppConstants.companyId)
                .get().build();
        ApiClient apiClient = new ApiClient();
        apiClient.execute(getGroupRequest, this, "getGroupList");
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        closeButton = (ImageView) findViewById(R.id.ivMenuCloseButton);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srlMessageLayout);
        findViewById(R.id.llBookmark).setOnClickListener(this);
        findViewById(R.id.llGroups).setOnClickListener(this);
        setSupportActionBar(toolbar);
        appController = (AppController) this.getApplicationContext();
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
        ViewUtils.centerToolbarTitle(toolbar);


        // Links the drawer to the toolbar icon; syncState makes the icon match the drawer's
        // current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        recyclerView = (RecyclerView) findViewById(R.id.rv_messageList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        postButton = (ImageView) findViewById(R.id.ivPostMessage);
        postButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Shows the loading dialog only when a request is actually sent. The reply is tagged
     * getBookMarkMessage.
     */
    private void fetchBookmarks() {
        NetworkChecker checker = new NetworkChecker(this);
        if (checker.isOnline()) {
            if (AppConstants.groupRepository != null && AppConstants.groupRepository.getUserId().length() > 0) {
                showLoading();
                Request getMessagesRequest = new Request.Builder()
                        .url(AppConstants.bookMarkMessagesUrl)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.groupRepository.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .get().build();
                ApiClient apiClient = new ApiClient();
                apiClient.execute(getMessagesRequest, this, "getBookMarkMessage");
            }
        } else {
            String title = "Alert!";
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(this, title, message).show();
        }
    }

    /**
     * Passes the current userRole along with the bookmarks, so it reflects whatever the group-list
     * reply has set so far.
     */
    private void showBookmarks() {
        BookmarkMessageDialog dialog = new BookmarkMessageDialog(this, bookmarks, userRole);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Reuses the existing dialog and resumes its rotation. It is not cancelable, so it stays until
     * a reply callback dismisses it.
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

    @Override
    public void onUserProfileSelected(UserProfile userProfile) {
        // Stores the selected profile's user id as the session's profile image file name.
        AppConstants.groupRepository.setProfileImageFileName(userProfile.getUserId());
    }

    @Override
    public void openAboutUs(String url) {
        closeDrawer();
        startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onSuccess(String response, final String tag) {
        // Runs for every tag before the reply is examined. The swipe spinner is stopped only for
        // the two message tags, while the loading dialog is dismissed for all of them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag.equals("getMessageList") || tag.equals("updateMessageList")) {
                    swipeRefresh.setRefreshing(false);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissProgress();
                }

            }
        });
        // A plain-text not-found page is caught before JSON parsing and gets its own alert.
        if (response.contains("404 Not Found")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String message = getResources().getString(R.string.error_message404);
                    new AutoHideAlertDialog(MainActivity.this, title, message).show();
                }
            });

        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("statusCode");
                if (status == 0) {
                    // Tags not listed here are ignored even with a zero status.
                    switch (tag) {
                        case "getCompanyPreference": {
                            // A missing refreshTime throws and ends in the invalid-reply alert.
                            refreshTime = jsonObject.getInt("refreshTime");
                            startRefreshTimer();
                            break;
                        }
                        case "getMessageList":
                            // on the UI thread, so that no list is cleared or reversed while it is copied
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.clear();
                                    messageList = new JsonParser().parsePosts(response);
                                    refreshMessageList("getMessageList");
                                }
                            });
                            break;
                        case "updateMessageList":
                            // on the UI thread, so that no list is cleared or reversed while it is copied
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.clear();
                                    messageList = new JsonParser().parsePosts(response);
                                    refreshMessageList("updateMessageList");
                                }
                            });
                            break;
                        case "getGroupList":
                            loadUserRole(response);
                            break;
                        case "getBookMarkMessage":
                            // The whole bookmark list is replaced. An empty reply shows a notice
                            // instead of the dialog.
                            bookmarks = new JsonParser().parsePosts(response);
                            if (bookmarks.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBookmarks();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AutoHideAlertDialog(MainActivity.this, "Sorry!", "You have not set any bookmark.").show();
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    // Error replies are expected to carry description. Without it the
                    // JSONException path shows the invalid-reply alert.
                    final String description = jsonObject.getString("description");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, description, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(MainActivity.this, getResources().getString(R.string.title404), getResources().getString(R.string.error_messageInvalidReply)).show();
                    }
                });
            }
        }
    }

    @Override
    public void onNameUpdated(String name) {
        // called on the reply's thread: the drawer header is changed on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentDrawer.currentInstance.updateUserName(name);
            }
        });
        // The session name is updated directly on the calling thread, while the drawer change is
        // posted.
        AppConstants.groupRepository.setUserName(name);
    }

    @Override
    public void onFailure(final String message, String tag) {
        // Mirrors the cleanup in onSuccess so the spinner and dialog never stay up after a failed
        // request, then shows the failure message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag.equals("getMessageList") || tag.equals("updateMessageList")) {
                    swipeRefresh.setRefreshing(false);
                }
                if (loadingDialog != null)
                    loadingDialog.dismissProgress();
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Uses the updateMessageList tag, so the feed is always replaced, even when the size is
        // unchanged.
        showLoading();
        fetchMessages("updateMessageList");
    }

    @Override
    public void showChangeDialog() {
        closeDrawer();
        AccountInfoDialog dialog = new AccountInfoDialog(this, this);
        dialog.show();
    }

    @Override
    public void openChangeMobile() {
        closeDrawer();
        startActivity(new Intent(getApplicationContext(), ChangeMobileNo.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void openGroups() {
        closeDrawer();
        openGroupScreen(false);
    }

    @Override
    public void openMembers() {
        closeDrawer();
        // Only users whose role made isAdmin true reach the member list; others get a toast.
        if (isAdmin)
            openGroupScreen(true);
        else
            Toast.makeText(MainActivity.this, "Sorry! You can not manage members.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the user id and the image path must be non-null for the pick to be forwarded.
        // ProfilePhotoDialog is preferred when both dialogs are open, and with neither open the
        // result is dropped.
        UserProfile userProfile = new FilePicker().handleActivityResult(requestCode, resultCode, data, MainActivity.this);
        if (userProfile.getUserId() != null && userProfile.getImagePath() != null) {
            // hand the picked image to whichever profile dialog is open
            ItemClickCallback callback;
            if (ProfilePhotoDialog.instance != null) {
                callback = ProfilePhotoDialog.instance;
            } else if (AccountInfoDialog.instance != null) {
                callback = AccountInfoDialog.instance;
            } else
                return;
            callback.onItemClick(userProfile);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first. Otherwise the first press sets the count and warns, and
        // a second press within 1500 ms, before the handler resets it, finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            if (backPressCount == 0) {
                backPressCount++;
                Toast.makeText(this, "Press BACK again to EXIT", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 1500);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPostMessage:
                // Unlike openGroupScreen, this path sends no userInfo extra.
                Intent intent = new Intent(getApplicationContext(), Group.class);
                intent.putExtra("isComingToAddMessage", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.llBookmark:
                fetchBookmarks();
                break;
            case R.id.llGroups:
                openGroupScreen(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static registrations come before any request so that replies and drawer callbacks
        // have a target.
        instance = this;
        initViews();

        AppConstants.apiService = this;
        messageAdapter = new MessageListAdapter(messages, this, userRole, "MainActivity");
        recyclerView.setAdapter(messageAdapter);

        // Dereferences AppConstants.groupRepository, so a session must be set before this screen
        // starts. With no stored name a non-cancelable name dialog is shown instead of updating
        // the drawer.
        if (AppConstants.groupRepository.getUserName() != null && AppConstants.groupRepository.getUserName().length() > 0)
            FragmentDrawer.currentInstance.updateUserName(AppConstants.groupRepository.getUserName());
        else {
            ProfileNameDialog dialog = new ProfileNameDialog(MainActivity.this, this);
            dialog.setCancelable(false);
            dialog.show();
        }
        showLoading();
        fetchMessages("getMessageList");
        // A swipe uses the updateMessageList tag so the feed is replaced unconditionally.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                fetchMessages("updateMessageList");
            }
        });
        fetchGroupList();
        // The timer is created here but only starts once the preference reply sets refreshTime.
        refreshTimer = new OtpTimer();
        fetchCompanyPreference(AppConstants.companyId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic refresh while the screen is not in front.
        if (refreshTimer != null)
            refreshTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only if they still point to this activity, so a newer instance's
        // registration is not wiped.
        if (instance == this) {
            instance = null;
        }
        if (AppConstants.apiService == this) {
            AppConstants.apiService = null;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // On the first resume refreshTime is still 0, so nothing starts. Later resumes restart the
        // timer with the interval from the preference reply.
        if (refreshTimer != null && refreshTime > 0)
            refreshTimer.start(this, refreshTime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            }
        }
    }

    @Override
    public void logout() {
        closeDrawer();
        // Clears the stored login through AppController, then replaces this screen with Login.
        appController.logout();
        startActivity(new Intent(getApplicationContext(), Login.class));
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void openContactUs() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
    }

    @Override
    public void openStudentTracking() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, StudentTrackingActivity.class));
    }

    @Override
    public void openStudentAttendance() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, StudentAttendanceActivity.class));
    }

    @Override
    public void onDismiss() {
        showLoading();
        fetchMessages("getMessageList");
    }

}
