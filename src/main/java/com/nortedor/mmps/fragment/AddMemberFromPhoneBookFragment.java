/*
 * Loads the company-wide user list from the server, shows it in a selectable, filterable list, and
 * adds the selected users to one group. The flow runs from onCreateView to loadAllMembers, then
 * through ApiClient to onSuccess with the tag "getAllMembersList", which fills the adapter. A tap
 * on the add button opens a confirmation dialog whose "yes" reaches onResult, then
 * submitAddMembers posts the selection and onSuccess handles the "addMembers" reply. The static
 * instance and onComplete let other fragments ask for a reload, and getListener/onText feed search
 * text into the adapter's filter. UI work from the network callbacks is posted with runOnUiThread.
 */
package com.nortedor.mmps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.AllMembersAdapter;
import com.nortedor.mmps.callbacks.CompletionCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.callbacks.TextCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.AccountSettings;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberFromPhoneBookFragment extends Fragment implements View.OnClickListener,
        ResultCallback, ResponseCallback, TextCallback, CompletionCallback {

    /**
     * Set to the live fragment in onCreateView; AddOneByOneFragment calls onComplete on it after
     * adding or updating a member so this list reloads.
     */
    public static CompletionCallback instance;
    protected RecyclerView recyclerView;
    protected TextView noContactText;
    /**
     * Null until the first onCreateView, then kept across view recreation; each member-list reply
     * replaces it with the parser's new list rather than filling the old one.
     */
    private ArrayList<AccountSettings> contacts;
    private AllMembersAdapter contactAdapter;
    /**
     * groupId comes from the "groupId" argument and goes into the add-members payload built by
     * buildMemberInfoJson.
     */
    private String groupId, groupName;
    /**
     * Created lazily by showProgress and reused for later requests; both reply callbacks dismiss
     * it.
     */
    private LoadingDialog progressDialog;

    public AddMemberFromPhoneBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_member_from_phone_book_layout, null);
        // Published before any request is made, so other fragments can trigger a reload as soon as
        // this view exists.
        instance = this;
        noContactText = (TextView) view.findViewById(R.id.tvNoContactNo);
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupName = getArguments().getString("groupName");
        }
        // Because the list outlives the view, a recreated view with members already loaded reuses
        // them and skips the request.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        if (contacts.size() == 0) {
            loadAllMembers();
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rvContactList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the current list; later replies hand it the new list through
        // setMembers.
        contactAdapter = new AllMembersAdapter(contacts, getActivity());
        recyclerView.setAdapter(contactAdapter);
        view.findViewById(R.id.btnAddMembers).setOnClickListener(this);
        // On first creation the request is still in flight, so the list is empty here and "No
        // Members" shows until a non-empty reply hides it.
        if (contacts.size() == 0) {
            noContactText.setText("No Members");
            noContactText.setVisibility(View.VISIBLE);
        }
        new KeyboardDismisser().setupTouchToHide(view.findViewById(R.id.rlOuterLayout), getActivity());
        return view;
    }

    @Override
    public void onSuccess(String result, final String tag) {
        // The progress dialog is closed first, whatever the outcome: 404, unreadable JSON, or any
        // status code.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismissProgress();
                }
            }
        });
        // A 404 page is not JSON, so it is caught by substring before parsing and reported with
        // the 404 strings.
        if (result.contains("404 Not Found")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String message = getResources().getString(R.string.error_message404);

                    AutoHideAlertDialog alert = new AutoHideAlertDialog(getActivity(), title, message);
                    alert.show();
                }
            });
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // The statusCode chooses the branch: 0 is success and is handled per tag, 2 shows the
            // server message and clears the selection, and any other value shows "description" in
            // a toast. A missing key makes getInt or getString throw into the catch below.
            int status = jsonObject.getInt("statusCode");
            if (status == 0) {
                // This is read before the switch for every tag. A status-0 reply without "message"
                // therefore throws and is reported as unreadable, even for the member list.
                final String message = jsonObject.getString("message");
                switch (tag) {
                    case "getAllMembersList":
                        contacts.clear();
                        JsonParser parser = new JsonParser();
                        // The Runnable below reads the contacts field when it runs, so it shows
                        // this new list.
                        contacts = parser.parseUserList(result);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The text is only hidden here; an empty reply leaves it as it
                                // was.
                                if (contacts.size() > 0) {
                                    noContactText.setVisibility(View.GONE);
                                }
                                contactAdapter.setMembers(contacts);
                            }
                        });
                        break;
                    case "addMembers":
                        // After a successful add, the order is: clear the selection, confirm,
                        // reload this list, refresh the group member lists, then switch the pager
                        // to the first tab.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contactAdapter.clearSelection();
                                AutoHideAlertDialog alert = new AutoHideAlertDialog(getActivity(), "Successfully", message);
                                alert.show();
                                //update all users list
                                loadAllMembers();
                                // to update joined and not joined list
                                GroupMemberListFragment.instance.onComplete();
                                // to show joined member list tab
                                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                                viewPager.setCurrentItem(0);
                            }
                        });
                        break;
                    case "updateMembers":
                        break;
                }
            } else if (status == 2) {
                final String message = jsonObject.getString("message");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactAdapter.clearSelection();
                        AutoHideAlertDialog alert = new AutoHideAlertDialog(getActivity(), "Successfully", message);
                        alert.show();
                    }
                });

            } else {
                final String description = jsonObject.getString("description");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                    }
                });

            }
        } catch (JSONException e) {
            // Malformed bodies and replies missing statusCode, message or description all end
            // here.
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AutoHideAlertDialog(getActivity(), getActivity().getResources().getString(R.string.title404), getActivity().getResources().getString(R.string.error_messageInvalidReply)).show();
                }
            });
        }
    }

    /**
     * Exposes this fragment as the TextCallback so a search field outside it can drive onText.
     */
    public TextCallback getListener() {
        return this;
    }

    @Override
    public void onText(String text) {
        // Relies on contactAdapter, which exists only after onCreateView has run.
        contactAdapter.filter(text);
    }

    @Override
    public void onFailure(final String message, final String tag) {
        // A NullPointerException while posting, for example when getActivity() returns null, is caught and
        // logged instead of crashing.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismissProgress();
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String result, String tag) {
        // Only the confirmation dialog opened in onClick uses the tag "confirmForAddMembers", so
        // only its "yes" starts the submit; the OK-only "AlertMessage" dialog's result is ignored.
        if (result.equals("yes") && tag.equals("confirmForAddMembers")) {
            submitAddMembers();
        }
    }

    @Override
    public void onComplete() {
        // update all users list
        loadAllMembers();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddMembers: {

                NetworkChecker networkChecker = new NetworkChecker(getActivity());
                if (networkChecker.isOnline()) {
                    CustomAlertDialog alertDialog;
                    // With no selection an OK-only alert explains what to do; otherwise a yes
                    // dialog asks for confirmation, and its answer returns through onResult.
                    if (contactAdapter.getSelectedMembers().size() == 0) {
                        alertDialog = new CustomAlertDialog(getActivity(), "showOkButton", "AlertMessage", "Alert!",
                                "Please select members which members you want to add in this group.", this);
                    } else {
                        String message = getActivity().getResources().getString(R.string.confirmationForAddMultipleMember);
                        alertDialog = new CustomAlertDialog(getActivity(), "showYesButton",
                                "confirmForAddMembers", "Alert!",
                                message, this);
                    }
                    alertDialog.show();
                } else {
                    String message = getResources().getString(R.string.noInternetConnectionMessage);
                    AutoHideAlertDialog alert = new AutoHideAlertDialog(getActivity(), "Alert!", message);
                    alert.show();
                }
                break;
            }
        }
    }

    private void submitAddMembers() {
        // The progress dialog is shown before the payload is built, and the empty-string branch
        // below dismisses it again.
        showProgress();
        String memberInfo = buildMemberInfoJson();
        // buildMemberInfoJson returns "" only when building the JSON throws.
        if (!memberInfo.equals("")) {
            FormEncodingBuilder requestBody = new FormEncodingBuilder();
            // The whole JSON object travels as one form field: for example, two selected members
            // with phones A and B give
            // {"groupId":…,"role":"Member","companyId":…,"userIdList":[A,B]}.
            requestBody.add("memberInfo", memberInfo);
            Request request = new Request.Builder()
                    .url(AppConstants.addUserFromExistingListUrl)
                    .addHeader("userid", AppConstants.groupRepository.getUserId())
                    .post(requestBody.build())
                    .build();
            // The reply comes back to onSuccess tagged "addMembers", or to onFailure.
            new com.nortedor.mmps.network.ApiClient().execute(request, AddMemberFromPhoneBookFragment.this, "addMembers");
        } else {
            progressDialog.dismissProgress();
            new AutoHideAlertDialog(getActivity(), "Alert!", "Please select at least one member").show();
        }
    }

    private String buildMemberInfoJson() {
        JSONArray membersInfoArray = new JSONArray();
        ArrayList<AccountSettings> selectedMembers = new ArrayList<>();
        // Copies the adapter's selection into a separate list before iterating over it.
        selectedMembers.addAll(contactAdapter.getSelectedMembers());
        for (int i = 0; i < selectedMembers.size(); i++) {
            AccountSettings selectedMember = selectedMembers.get(i);
            // Only each member's phone is sent, under userIdList; every member is added with the
            // fixed role "Member".
            String contactNo = selectedMember.getPhone();

            membersInfoArray.put(contactNo);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId);
            json.put("role", "Member");
            json.put("companyId", AppConstants.companyId);
            json.put("userIdList", membersInfoArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    private void loadAllMembers() {
        AutoHideAlertDialog alert;
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        // When offline, an alert is shown and no progress dialog is opened, so nothing is left to
        // dismiss.
        if (networkChecker.isOnline()) {
            showProgress();
            // A GET carrying the current user and company ids as headers; the reply reaches
            // onSuccess tagged "getAllMembersList".
            Request request = new Request.Builder()
                    .url(AppConstants.allUniqueUserListUrl)
                    .addHeader("userid", AppConstants.groupRepository.getUserId())
                    .addHeader("companyid", AppConstants.companyId)
                    .get()
                    .build();
            new com.nortedor.mmps.network.ApiClient().execute(request, AddMemberFromPhoneBookFragment.this, "getAllMembersList");
        } else {
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            alert = new AutoHideAlertDialog(getActivity(), "Alert!", message);
            alert.show();
        }

    }

    private void showProgress() {
        // A reused dialog restarts its rotation instead of being rebuilt; it is made
        // non-cancelable so it stays up until a reply callback dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        } else {
            progressDialog.resumeRotation();
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
