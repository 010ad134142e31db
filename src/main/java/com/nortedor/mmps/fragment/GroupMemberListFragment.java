/*
 * Shows the members of one group in a pull-to-refresh list and loads them from the group member
 * list endpoint. The group id comes from the fragment arguments and the user id from
 * AppConstants.groupRepository; both go out as request headers. ApiClient answers through
 * onSuccess or onFailure, which post every view change to the UI thread. The list is reloaded when
 * the fragment is created, on a pull to refresh, and when onComplete is called through the static
 * instance. Search text arriving through onText filters the adapter, which exists only after
 * onCreateView.
 */
package com.nortedor.mmps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.MemberListAdapter;
import com.nortedor.mmps.callbacks.CompletionCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.TextCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.AccountSettings;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListFragment extends Fragment implements ResponseCallback, TextCallback, CompletionCallback {

    String groupId;
    String groupName;

    MemberListAdapter adapter;
    private LoadingDialog progressDialog;
    ArrayList<AccountSettings> members;
    /**
     * Set to the most recently created fragment in onCreateView, so other code can call onComplete
     * to reload the list; it stays null until a fragment's view has been created.
     */
    public static CompletionCallback instance;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected TextView noMemberText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_join_member_list_layout, null);
        // Changes the soft input mode of the whole activity window, not just this fragment, so the
        // keyboard overlays the list instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        noMemberText = (TextView) view.findViewById(R.id.tvNoMember);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlJoinedMemberLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvJoinedMemberList);
        // The adapter starts over an empty list so the RecyclerView has an adapter before any
        // reply arrives.
        members = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MemberListAdapter(members, getActivity());
        recyclerView.setAdapter(adapter);

        // Without arguments groupId stays null, and fetchMembers then shows the empty-list text
        // instead of sending a request.
        if(getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupName = getArguments().getString("groupName");
        }

        instance = this;
        // Must follow the argument reads and view lookups above, because fetchMembers reads
        // groupId and may change the visibility of these views.
        fetchMembers("getGroupMemberList");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMembers("updateGroupMemberList");
            }
        });

        new KeyboardDismisser().setupTouchToHide(view.findViewById(R.id.llOuterLayout), getActivity());

        return view;
    }

    /**
     * The tag decides only whether the blocking loading dialog appears: "getGroupMemberList" shows
     * it, and any other tag relies on the swipe indicator.
     */
    private void fetchMembers(String urlTag) {
        NetworkChecker connChecker = new NetworkChecker(getContext());

        if(connChecker.isOnline()) {
            // An empty user id or a missing or empty group id sends no request and shows the
            // empty-list text instead.
            if(AppConstants.groupRepository != null && AppConstants.groupRepository.getUserId().length() > 0 && groupId != null && groupId.length() > 0) {
                if(urlTag.equals("getGroupMemberList")) {
                    // The dialog is created once and reused; later first-time loads resume its
                    // rotation instead of building a new dialog.
                    if (progressDialog == null) {
                        if (getActivity() != null)
                            progressDialog = new LoadingDialog(getActivity());
                    } else {
                        progressDialog.resumeRotation();
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                Request request =
                        new Request.Builder()
                                .url(AppConstants.groupMemberListUrl)
                                .header("User-Agent", "OkHttp Headers.java")
                                .addHeader("userid", AppConstants.groupRepository.getUserId())
                                .addHeader("groupid", groupId)
                                .get()
                                .build();

                // Refreshes are answered under the same tag so the list and the refresh indicator get updated
                new ApiClient().execute(request, this, "getGroupMemberList");
            } else {
                noMemberText.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        } else {
            // Offline, only an alert is shown, a pulled refresh stops and the list is left unchanged.
            swipeRefreshLayout.setRefreshing(false);
            String text = getResources().getString(R.string.noInternetConnectionMessage);
            String title = "Alert!";
            AutoHideAlertDialog dialog = new AutoHideAlertDialog(getActivity(), title, text);
            dialog.show();
        }
    }

    @Override
    public void onSuccess(String message, final String tag) {
        // May run off the UI thread, so the views are touched only inside posted runnables. Both
        // progress indicators are stopped first, whatever the reply turns out to be.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tag.equals("getGroupMemberList")) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if(progressDialog != null) {
                    progressDialog.dismissProgress();
                }
            }
        });
        // An HTML error page is recognised by its text and gets the 404 alert without any JSON
        // parsing.
        if(message.contains("404 Not Found") || message.contains("<html>")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String text = getResources().getString(R.string.error_message404);
                    AutoHideAlertDialog dialog = new AutoHideAlertDialog(getActivity(), title, text);
                    dialog.show();
                }
            });
        } else {
            try {
                final JSONObject object = new JSONObject(message);
                // A missing statusCode or a body that is not JSON throws JSONException and shows
                // the invalid-reply alert. A status of 0 means success; any other value shows the
                // reply's description as a toast.
                int statusCode = object.getInt("statusCode");
                if(statusCode == 0) {
                    if(tag.equals("getGroupMemberList")) {
                        // The shown list is emptied on the UI thread, where its adapter reads it.
                        final ArrayList<AccountSettings> shown = members;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shown.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        JsonParser parser = new JsonParser();
                        members = parser.parseGroupMembers(message);
                        // For example, 3 parsed members hide the empty text and show the list. 0
                        // members show the text and hide the swipe layout, which also removes the
                        // pull-to-refresh gesture.
                        if(members.size() > 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noMemberText.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    adapter = new MemberListAdapter(members, getActivity());
                                    recyclerView.setAdapter(adapter);

                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noMemberText.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } else {
                    final String desc = object.getString("description");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(getActivity(), getActivity().getResources().getString(R.string.title404), getActivity().getResources().getString(R.string.error_messageInvalidReply)).show();
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(final String message, String tag) {
        // A failed request stops both indicators and toasts the message, whatever the tag.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null) {
                    progressDialog.dismissProgress();
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onText(String text) {
        // Throws if called before onCreateView has created the adapter.
        adapter.filter(text);
    }

    public TextCallback getListener() {
        return this;
    }

    @Override
    public void onComplete() {
        // Reloads with the first-load tag, so the blocking loading dialog is shown again.
        fetchMembers("getGroupMemberList");
    }
}
