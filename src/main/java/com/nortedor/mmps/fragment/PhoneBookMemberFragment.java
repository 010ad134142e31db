/*
 * Lets the user pick phone-book contacts and add them to a group as members in one request.
 * onCreateView loads device contacts into the shared AppConstants.contactList when it is empty,
 * copies them into a local list shown by ContactListAdapter, and receives search text through
 * onText. Tapping Add checks connectivity and then either warns that nothing is selected or asks
 * for confirmation. A "yes" answer calls submitAddMembers, which shows a loading dialog, builds
 * the JSON body and posts it with ApiClient. onSuccess and onFailure dismiss the dialog and report
 * on the UI thread, and a successful add also refreshes two other member lists and returns the
 * pager to its first page.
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
import com.nortedor.mmps.adapters.ContactListAdapter;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.callbacks.TextCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.PhoneContact;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.ContactLoader;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookMemberFragment extends Fragment implements View.OnClickListener,
        ResultCallback, ResponseCallback, TextCallback {

    private ContactListAdapter contactAdapter;
    /**
     * A new list holding the same PhoneContact objects as AppConstants.contactList, so a selected
     * flag set here also shows in the shared list.
     */
    private ArrayList<PhoneContact> contacts;
    protected RecyclerView contactList;
    private String groupName, groupId;

    /**
     * Created on first use and then reused; later requests resume its rotation instead of building
     * a new dialog.
     */
    private LoadingDialog loadingDialog;


    /**
     * Builds {groupId, role, companyId, mobileNoList} from the adapter's selected contacts. It
     * returns "" only when a JSONException occurs, and an empty selection still produces JSON with
     * an empty mobileNoList.
     */
    private String buildAddMembersJson() {
        JSONArray userList = new JSONArray();
        JSONObject requestObject;

        ArrayList<PhoneContact> selectedContacts = new ArrayList<>();
        selectedContacts.addAll(contactAdapter.getSelectedContacts());

        // Numbers are sent without the country code
        for (int i = 0; i < selectedContacts.size(); i++) {
            // replace strips every "+91" in the number, not only a leading one: "+911234567890"
            // becomes "1234567890", and a number without "+91" is sent as stored. A null mobile
            // number throws here.
            userList.put(selectedContacts.get(i).getMobileNo().replace("+91", ""));
        }

        requestObject = new JSONObject();
        try {
            requestObject.put("groupId", groupId);
            // Every contact in one request gets this same fixed role.
            requestObject.put("role", "Member");
            requestObject.put("companyId", AppConstants.companyId);
            requestObject.put("mobileNoList", userList);
            return requestObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        } else {
            loadingDialog.resumeRotation();
        }

        // Not cancelable, so the dialog stays up until onSuccess or onFailure calls
        // dismissProgress.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void submitAddMembers() {
        showLoadingDialog();
        String userJson = buildAddMembersJson();
        // Only a non-empty body is posted; the tag "addMembers" comes back to onSuccess and picks
        // the refresh branch there.
        if (!userJson.equals("")) {
            FormEncodingBuilder requestBody = new FormEncodingBuilder();
            requestBody.add("userInfo", userJson);
            Request request = new Request.Builder()
                    .url(AppConstants.addUserFromContactListUrl)
                    .addHeader("userid", AppConstants.groupRepository.getUserId())
                    .post(requestBody.build())
                    .build();
            new ApiClient().execute(request, PhoneBookMemberFragment.this, "addMembers");
        } else {
            loadingDialog.dismissProgress();
            new AutoHideAlertDialog(getActivity(), "Alert!", "Please select at least one contact").show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_add_member_from_phone_book_layout, null);
        TextView noContactText = (TextView) view.findViewById(R.id.tvNoContactNo);

        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupName = getArguments().getString("groupName");
        }

        contacts = new ArrayList<>();
        // Device contacts are read only when the shared list is empty, so later screens reuse the
        // first load; AppConstants.contactList must already be non-null for size() to work.
        if (AppConstants.contactList.size() <= 0) {
            AppConstants.contactList = new ContactLoader().loadContacts(getActivity());
        }
        contacts.addAll(AppConstants.contactList);

        contactList = (RecyclerView) view.findViewById(R.id.rvContactList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        contactList.setLayoutManager(mLayoutManager);
        contactAdapter = new ContactListAdapter(contacts, getActivity());
        contactList.setAdapter(contactAdapter);

        view.findViewById(R.id.btnAddMembers).setOnClickListener(this);
        // The empty-state text is shown only when no contacts were loaded, and nothing here hides
        // it again.
        if (contacts.size() == 0)
            noContactText.setVisibility(View.VISIBLE);



        // Touches on the outer layout hide the soft keyboard.
        new KeyboardDismisser().setupTouchToHide(view.findViewById(R.id.rlOuterLayout), getActivity());
        return view;
    }

    @Override
    public void onSuccess(String response, String tag) {
        // The dialog is dismissed before any parsing, so it closes for every reply, including the
        // 404 case.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissProgress();
                }
            }
        });
        // Any reply containing "404 Not Found" is reported as a 404 and never parsed as JSON.
        if (response.contains("404 Not Found")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String message = getResources().getString(R.string.error_message404);
                    new AutoHideAlertDialog(getActivity(), title, message).show();
                }
            });
        } else {
            try {
                JSONObject responseData = new JSONObject(response);
                // Code 0 is success with "message". Code 2 shows its message but refreshes
                // nothing, and any other code shows "description". A missing key throws
                // JSONException, which is reported as an unreadable reply.
                int statusCode = responseData.getInt("statusCode");
                if (statusCode == 0) {

                    final String message = responseData.getString("message");

                    // Only "addMembers" is handled; code 0 under any other tag reads message but
                    // shows nothing.
                    switch (tag) {
                        case "addMembers":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contactAdapter.clearSelection();
                                    new AutoHideAlertDialog(getActivity(), "Successfully", message).show();
                                    // Refreshes two other lists through their static instance
                                    // fields, so both fragments must already exist, or this throws
                                    // on the UI thread.
                                    GroupMemberListFragment.instance.onComplete();
                                    AddMemberFromPhoneBookFragment.instance.onComplete();
                                    // Uses the activity's R.id.viewPager and moves it to page 0
                                    // after the add.
                                    ViewPager pager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                                    pager.setCurrentItem(0);
                                }
                            });
                            break;
                    }
                } else if (statusCode == 2) {
                    final String message = responseData.getString("message");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactAdapter.clearSelection();
                            new AutoHideAlertDialog(getActivity(), "Successfully", message).show();
                        }
                    });
                } else {
                    final String description = responseData.getString("description");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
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
    public void onText(String text) {
        // Filtering the list is left entirely to the adapter.
        contactAdapter.filter(text);
    }

    @Override
    public void onFailure(final String message, String tag) {
        // getActivity() returns null once the fragment is detached; the resulting
        // NullPointerException is caught and only logged, so no toast appears.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismissProgress();
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * AddMemberFragment stores this in AppConstants.searchListener when tab 2 becomes current, so
     * text sent there reaches onText.
     */
    public TextCallback getListener(){
        return this;
    }

    @Override
    public void onResult(String value, String tag) {
        // Only a "yes" with tag "confirmForAddMembers" submits; the "AlertMessage" dialog's result
        // and any other value are ignored.
        if (value.equals("yes")) {
            switch (tag){
                case "confirmForAddMembers":
                    submitAddMembers();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddMembers:
                // Connectivity is checked before any dialog; when offline, only an auto-hiding
                // alert appears and nothing is sent.
                if (new NetworkChecker(getActivity()).isOnline()) {
                    CustomAlertDialog alertDialog;
                    // An empty selection opens an OK-only dialog whose tag onResult ignores;
                    // otherwise a yes/no confirmation opens, and its "yes" leads to
                    // submitAddMembers.
                    if (contactAdapter.getSelectedContacts().size() == 0) {
                        alertDialog = new CustomAlertDialog(getActivity(), "showOkButton", "AlertMessage", "Alert!",
                                "Please select at least one contact.", this);
                    } else {
                        String message = getActivity().getResources().getString(R.string.confirmationForAddMultipleMember);
                        alertDialog = new CustomAlertDialog(getActivity(), "showYesButton", "confirmForAddMembers",
                                "Alert!", message, this);
                    }
                    alertDialog.show();
                } else {
                    String message = getResources().getString(R.string.noInternetConnectionMessage);
                    new AutoHideAlertDialog(getActivity(), "Alert!", message).show();
                }
                break;
            default:

                break;
        }
    }
}
