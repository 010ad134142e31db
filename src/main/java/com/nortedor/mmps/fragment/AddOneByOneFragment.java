/*
 * Provides a single form that adds one member to a group by mobile number and role, or edits an
 * existing member's mobile number or role. The mode lives in actionType: it starts as "AddMember",
 * and the AcceptCallback entry points editMemberMobileNo and editMemberRole, reached through the
 * static instance, prefill the form, lock the mobile field and switch the mode. A tap on the
 * action button dispatches on actionType to joinMember, submitMobileUpdate or submitRoleUpdate.
 * Each sends a request through ApiClient whose tag comes back to onSuccess. On success the form is
 * cleared, GroupMemberListFragment and AddMemberFromPhoneBookFragment are told to reload through
 * their static instances, and a pager is moved to the first tab. Roles come from memberType.json
 * and are picked in a bottom dialog; resetForm returns the form to add mode.
 */
package com.nortedor.mmps.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.RoleSpinnerAdapter;
import com.nortedor.mmps.callbacks.AcceptCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.AccountSettings;
import com.nortedor.mmps.e.Attachment;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.JsonFileLoader;
import com.nortedor.mmps.utilities.JsonParser;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOneByOneFragment extends Fragment implements View.OnClickListener, ResponseCallback, AcceptCallback {

    /**
     * Holds the mode and doubles as the request tag for updates, so its values must match the
     * "UpdateRole" and "UpdateMobile" case labels in onSuccess.
     */
    public String actionType;
    /**
     * Set in onCreateView; other code reaches the edit entry points through it.
     */
    public static AcceptCallback instance;
    /**
     * Set true by both edit entry points and false by resetForm.
     */
    public boolean editing;

    protected LinearLayout outerLayout;
    protected EditText mobileNoField;
    protected TextView roleView;
    protected TextView addMemberButton;
    protected EditText newMobileNoField;
    protected LinearLayout newMobileNoLayout;
    protected LinearLayout memberNameLayout;
    protected TextView memberNameView;

    /**
     * Taken from member.getCity() in editMemberRole and sent as "useringroupid" in a role update.
     */
    String userInGroupId;
    private RoleSpinnerAdapter roleAdapter;
    private String groupId;
    private Activity activity;
    private ArrayList<Attachment> memberTypes;
    private Dialog roleDialog;
    /**
     * Records which list started an edit; onUpdateSuccess uses it to decide which pager to move.
     * The default "" matches neither name, so no tab changes.
     */
    private String sourceAdapter = "";
    /**
     * Taken from member.getPhone() in editMemberMobileNo and sent as "mobileNoEditUserId" in a
     * mobile update.
     */
    String mobileNoEditUserId;
    private LoadingDialog progressDialog;

    public AddOneByOneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_one_by_one_layout, null);
        // ADJUST_PAN makes the window pan instead of resizing when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
        }

        memberTypes = new ArrayList<>();
        // The activity is cached so reply callbacks can post to the UI thread and build dialogs.
        activity = getActivity();
        bindViews(view);
        instance = this;
        actionType = "AddMember";
        // Replaces the empty list created above with the types parsed from memberType.json; the
        // role dialog shows these.
        memberTypes = loadMemberTypes();
        memberNameLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void editMemberMobileNo(final AccountSettings member, String sourceAdapter) {
        this.sourceAdapter = sourceAdapter;
        editing = true;
        // The locked mobile field shows member.getEmail(), while member.getPhone() is what the
        // request uses to identify the member.
        prepareUpdateMobile(member.getEmail());
        mobileNoEditUserId = member.getPhone();
        roleView.setText(member.getCountry());

        // Removing the listener keeps the role fixed during a mobile update; resetForm and
        // editMemberRole restore it.
        roleView.setOnClickListener(null);
        if (member.getName().length() > 0) {
            memberNameLayout.setVisibility(View.VISIBLE);
            memberNameView.setText(member.getName());
        }
    }

    @Override
    public void onSuccess(String result, final String tag) {
        // The 404 path dismisses the progress dialog itself, because hideProgress is only called
        // after this check.
        if (result.contains("404 Not Found")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismissProgress();
                    }
                    String title = getResources().getString(R.string.title404);
                    String message = getResources().getString(R.string.error_message404);

                    AutoHideAlertDialog alert = new AutoHideAlertDialog(activity, title, message);
                    alert.show();
                }
            });
            return;
        }
        JSONObject jsonObject;
        try {
            // Posted before parsing, so the progress dialog also closes for unreadable replies.
            hideProgress();
            jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("statusCode");
            if (status == 0) {
                // "joinMemberInGroup" is the tag joinMember uses; the update tags are actionType
                // passed through sendRequest.
                switch (tag) {
                    case "joinMemberInGroup":
                        onMemberAdded();
                        break;
                    case "UpdateRole":
                    case "UpdateMobile":
                        onUpdateSuccess(tag);
                        break;
                }
            } else if (status == 2) {
                // For an add, status 2 only clears the number and role fields and shows no
                // message; for updates status 2 does nothing.
                if (tag.equals("joinMemberInGroup")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mobileNoField.setText("");
                            roleView.setText("");
                        }
                    });

                }
            } else {
                // getString throws JSONException when "description" is absent; the catch below
                // then reports the reply as unreadable.
                final String description = jsonObject.getString("description");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AutoHideAlertDialog alert = new AutoHideAlertDialog(activity, "Error!", description);
                        alert.show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AutoHideAlertDialog(activity, activity.getResources().getString(R.string.title404), activity.getResources().getString(R.string.error_messageInvalidReply)).show();
                }
            });
        }
    }

    @Override
    public void editMemberRole(AccountSettings member, String sourceAdapter) {
        this.sourceAdapter = sourceAdapter;
        editing = true;
        // prepareUpdateRole opens the role dialog right away; the listener set below lets the user
        // reopen it.
        prepareUpdateRole(member);
        userInGroupId = member.getCity();

        roleView.setOnClickListener(this);
        if (member.getName().length() > 0) {
            memberNameLayout.setVisibility(View.VISIBLE);
            memberNameView.setText(member.getName());
        }
    }

    @Override
    public void onFailure(final String message, final String tag) {
        // Dismisses the progress dialog and shows the failure text as a long toast, on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismissProgress();
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The action button is the llAddMember layout, not the tvAddMember label, and what it does
        // depends on actionType. The role text opens the picker.
        switch (v.getId()) {
            case R.id.llAddMember: {
                switch (actionType) {
                    case "AddMember":
                        joinMember();
                        break;
                    case "UpdateMobile":
                        submitMobileUpdate(AppConstants.editMemberMobileNoUrl, actionType);
                        break;
                    case "UpdateRole":
                        submitRoleUpdate(AppConstants.editMemberRoleUrl, actionType);
                        break;
                }
                break;
            }
            case R.id.tvRole: {
                showRoleDialog(memberTypes, roleView);
                break;
            }
        }
    }

    /**
     * Restores add mode: unlocks and clears the mobile field, hides the name and new-number rows,
     * re-enables the role picker, and resets the button label.
     */
    public void resetForm() {
        editing = false;
        mobileNoField.setEnabled(true);
        mobileNoField.setText("");
        memberNameLayout.setVisibility(View.GONE);
        memberNameView.setText("");
        newMobileNoLayout.setVisibility(View.GONE);
        roleView.setText("");
        roleView.setOnClickListener(this);
        actionType = "AddMember";
        addMemberButton.setText("Add Member");
    }

    /**
     * Both updates are sent as PUT form requests with the user id header; the tag is actionType,
     * which routes the reply to onUpdateSuccess.
     */
    private void sendRequest(FormEncodingBuilder requestBody, String url, String actionType) {
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.groupRepository.getUserId())
                .put(requestBody.build())
                .build();
        new com.nortedor.mmps.network.ApiClient().execute(request, AddOneByOneFragment.this, actionType);
    }

    private void prepareUpdateRole(AccountSettings member) {
        actionType = "UpdateRole";
        newMobileNoLayout.setVisibility(View.GONE);
        addMemberButton.setText(R.string.updateRole);
        mobileNoField.setText(member.getEmail());
        roleView.setText(member.getCountry());
        // The field is locked because it shows the member being edited; submitRoleUpdate still
        // requires it to be exactly 10 characters long.
        mobileNoField.setEnabled(false);
        showRoleDialog(memberTypes, roleView);
    }

    private void showRoleDialog(ArrayList<Attachment> memberTypes, TextView selection) {
        // The dialog and adapter are built only on the first call; later calls reuse them, so the
        // memberTypes and selection view passed then are the ones that stay in effect.
        if (roleDialog == null) {
            if (getActivity() != null) {
                roleDialog = new Dialog(getActivity(), R.style.DialogTheme);
                if (roleDialog.getWindow() != null) {
                    roleDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
                roleDialog.setContentView(R.layout.dialog_member_type_layout);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                RecyclerView recyclerView = (RecyclerView) roleDialog.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                if (roleAdapter == null) {
                    roleAdapter = new RoleSpinnerAdapter(getActivity(), roleDialog, memberTypes, selection);
                }
                recyclerView.setAdapter(roleAdapter);
                roleDialog.setCancelable(true);
                Window window = roleDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // Anchors the dialog to the bottom of the screen at full width and content height.
                params.gravity = Gravity.BOTTOM;
                // The AND clears only FLAG_FULLSCREEN and leaves every other flag as it was.
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(params);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        }
        roleDialog.show();
    }

    /**
     * Reached on statusCode 0 for "joinMemberInGroup".
     */
    private void onMemberAdded() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is built before the field is cleared, because it quotes the added
                // number.
                String message = mobileNoField.getText().toString() + " mobile number has been added in this group";
                mobileNoField.setText("");
                roleView.setText("");
                AutoHideAlertDialog alert = new AutoHideAlertDialog(activity, "Successfully", message);
                alert.show();
                // to update joined and not joined list
                GroupMemberListFragment.instance.onComplete();
                // to update all users list
                AddMemberFromPhoneBookFragment.instance.onComplete();
                // to show joined member list tab
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                // Moves the host activity's viewPager to the first tab.
                viewPager.setCurrentItem(0);
            }
        });

    }

    /**
     * Reached on statusCode 0 for either update tag.
     */
    private void onUpdateSuccess(String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message;
                if (tag.equals("UpdateMobile")) {
                    // The new number is read into the message before newMobileNoField is cleared
                    // below.
                    message = newMobileNoField.getText().toString() + " mobile number has been updated in this group";
                } else {
                    message = "Selected member role has been changed.";
                }
                mobileNoField.setText("");
                newMobileNoField.setText("");
                roleView.setText("");
                // to update joined and not joined list
                GroupMemberListFragment.instance.onComplete();
                // to update all users list
                AddMemberFromPhoneBookFragment.instance.onComplete();
                AutoHideAlertDialog alert = new AutoHideAlertDialog(activity, "Successfully", message);
                alert.show();
                // to show joined member list tab
                if (sourceAdapter.equals("JoinedMemberAdapter")) {
                    ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
                    viewPager.setCurrentItem(0);
                } else if (sourceAdapter.equals("AllMemberListAdapter")) {
                    // to show joined member list tab
                    AddMemberFragment.viewPager.setCurrentItem(0);
                }
            }
        });

    }

    /**
     * Shows the new-number row for input while the current number stays locked in mobileNoField.
     */
    private void prepareUpdateMobile(String mobileNo) {
        actionType = "UpdateMobile";
        mobileNoField.setEnabled(false);
        newMobileNoLayout.setVisibility(View.VISIBLE);
        addMemberButton.setText(R.string.updateMobile);
        mobileNoField.setText(mobileNo);
    }

    /**
     * Both the role text and the action layout use this fragment as their click listener, so their
     * ids must match the cases in onClick.
     */
    private void bindViews(View view) {
        mobileNoField = (EditText) view.findViewById(R.id.edtMobileNo);
        roleView = (TextView) view.findViewById(R.id.tvRole);
        roleView.setOnClickListener(this);
        addMemberButton = (TextView) view.findViewById(R.id.tvAddMember);
        newMobileNoField = (EditText) view.findViewById(R.id.edtNewMobileNo);
        newMobileNoLayout = (LinearLayout) view.findViewById(R.id.llNewMobileNo);
        View addMemberLayout = view.findViewById(R.id.llAddMember);
        addMemberLayout.setOnClickListener(this);
        memberNameLayout = (LinearLayout) view.findViewById(R.id.llMemberName);
        memberNameView = (TextView) view.findViewById(R.id.tvMemberName);
        outerLayout = (LinearLayout) view.findViewById(R.id.llOuterLayout);
        new KeyboardDismisser().setupTouchToHide(outerLayout, getActivity());
    }

    /**
     * Reads memberType.json through JsonFileLoader and parses it into the role entries listed in
     * the picker.
     */
    private ArrayList<Attachment> loadMemberTypes() {
        JsonFileLoader jsonFile = new JsonFileLoader();
        String jsonStr = jsonFile.load(getActivity(), "memberType.json");
        JsonParser jsonParser = new JsonParser();
        return jsonParser.parseMemberTypes(jsonStr);
    }

    private void joinMember() {
        AutoHideAlertDialog alert;
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        if (networkChecker.isOnline()) {
            // Only a number of exactly 10 characters passes: for example, 9 or 11 characters show
            // the invalid-number alert and send nothing.
            if (mobileNoField.getText().length() > 0 && mobileNoField.getText().length() == 10) {
                showProgress();
                FormEncodingBuilder requestBody = new FormEncodingBuilder();
                requestBody.add("groupId", groupId);
                requestBody.add("role", roleView.getText().toString());
                requestBody.add("mobile", mobileNoField.getText().toString().trim());

                // A POST with groupId, role and mobile as form fields and the user and company ids
                // as headers; the reply reaches onSuccess tagged "joinMemberInGroup".
                Request request = new Request.Builder()
                        .url(AppConstants.addUserIntoGroupUrl)
                        .addHeader("userid", AppConstants.groupRepository.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .post(requestBody.build())
                        .build();
                new com.nortedor.mmps.network.ApiClient().execute(request, AddOneByOneFragment.this, "joinMemberInGroup");
            } else {
                alert = new AutoHideAlertDialog(activity, "Alert!", "Please enter valid mobile number.");
                alert.show();
            }
        } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            alert = new AutoHideAlertDialog(activity, "Alert!", message);
            alert.show();
        }

    }

    /**
     * Lazily creates the dialog or restarts the existing one's rotation, and keeps it
     * non-cancelable until a reply dismisses it.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        } else {
            progressDialog.resumeRotation();
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Posted to the UI thread because onSuccess calls it from the network callback.
     */
    private void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismissProgress();
                }
            }
        });
    }

    private void submitRoleUpdate(String url, String actionType) {
        AutoHideAlertDialog alert;
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        if (networkChecker.isOnline()) {
            // Checks the locked mobile field filled by prepareUpdateRole, but the request itself
            // carries only the role and userInGroupId.
            if (mobileNoField.getText().length() > 0 && mobileNoField.getText().length() == 10) {
                showProgress();
                FormEncodingBuilder requestBody = new FormEncodingBuilder();
                requestBody.add("role", roleView.getText().toString());
                requestBody.add("useringroupid", userInGroupId);
                sendRequest(requestBody, url, actionType);
            } else {
                alert = new AutoHideAlertDialog(activity, "Alert!", "Please enter valid mobile number.");
                alert.show();
            }
        } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            alert = new AutoHideAlertDialog(activity, "Alert!", message);
            alert.show();
        }

    }

    private void submitMobileUpdate(String url, String actionType) {
        AutoHideAlertDialog alert;
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        if (networkChecker.isOnline()) {
            // Validates the new number, which must be exactly 10 characters; the request sends it
            // as "mobileno" together with the id of the member being edited.
            if (newMobileNoField.getText().length() > 0 && newMobileNoField.getText().length() == 10) {
                showProgress();
                FormEncodingBuilder requestBody = new FormEncodingBuilder();
                requestBody.add("mobileno", newMobileNoField.getText().toString());
                requestBody.add("mobileNoEditUserId", mobileNoEditUserId);
                sendRequest(requestBody, url, actionType);
            } else {
                alert = new AutoHideAlertDialog(activity, "Alert!", "Please enter valid mobile number.");
                alert.show();
            }
        } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            alert = new AutoHideAlertDialog(activity, "Alert!", message);
            alert.show();
        }

    }
}
