/*
 * Fills a RecyclerView with the members of a group, lets the list be narrowed by name, and lets a
 * member be edited or removed. Two lists are kept: members is what the rows show, and allMembers
 * is a full copy made at construction that filter draws from and a delete also updates. Edit and
 * delete choices first check for a connection, store the member in selectedMember and ask for
 * confirmation. onResult then hands an edit to AddOneByOneFragment after moving two view pagers,
 * or sends a DELETE request whose reply arrives in onSuccess or onFailure.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.e.AccountSettings;
import com.nortedor.mmps.fragment.AddMemberFragment;
import com.nortedor.mmps.fragment.AddMemberFromPhoneBookFragment;
import com.nortedor.mmps.fragment.AddOneByOneFragment;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.InitialsHelper;
import com.nortedor.mmps.utilities.NetworkChecker;
import com.nortedor.mmps.utilities.PopupMenuHelper;
import com.nortedor.mmps.utilities.RandomHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListAdapter extends RecyclerView.Adapter implements ResultCallback, ResponseCallback {


    private InitialsHelper textHelper;
    private Activity activity;
    /**
     * The caller's own list object, shown as rows. filter empties and refills it in place, so the
     * caller sees those changes.
     */
    private ArrayList<AccountSettings> members;
    private RandomHelper colorHelper;
    private LoadingDialog progressDialog;
    /**
     * The full set of members, copied once in the constructor. filter never changes it; only a
     * successful delete removes from it.
     */
    private ArrayList<AccountSettings> allMembers;
    /**
     * The member picked from a row's menu or delete button, waiting for confirmation and then the
     * server's reply. It is cleared by a non-yes answer and after a successful delete.
     */
    private AccountSettings selectedMember;

    /**
     * allMembers captures what members holds at this moment. Later additions to the caller's list
     * are not in allMembers and disappear at the next filter call.
     */
    public MemberListAdapter(ArrayList<AccountSettings> members, Activity activity) {
        this.activity = activity;
        this.members = members;
        allMembers = new ArrayList<AccountSettings>();
        allMembers.addAll(members);

        textHelper = new InitialsHelper();
        colorHelper = new RandomHelper();

    }

    /**
     * Does nothing when no member is pending. The membership is identified by the useringroupid
     * form field, filled from the member's getCity() value, and the acting user by the userid
     * header. The form is sent as the body of the DELETE.
     */
    private void requestDeleteMember() {
        if (selectedMember != null) {
            showProgressDialog();

            FormEncodingBuilder form = new FormEncodingBuilder();
            form.add("useringroupid", selectedMember.getCity());
            Request request = new Request.Builder().url(AppConstants.deleteMemberFromGroupUrl)
                    .addHeader("userid", AppConstants.groupRepository.getUserId())
                    .delete(form.build())
                    .build();

            // The "deleteMember" tag comes back as type in onSuccess, which is how the reply is
            // matched to this request.
            new ApiClient().execute(request, this, "deleteMember");
        }
    }

    /**
     * One LoadingDialog is created on first use and reused, with its rotation restarted on repeat
     * calls. It is non-cancelable, so it stays up until onSuccess or onFailure dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        } else {
            progressDialog.resumeRotation();
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMemberViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMember((MemberViewHolder) viewHolder, position);
    }

    /**
     * All binding, listeners included, sits in one try. An exception such as a null name or email
     * ends the bind early, and every later step, including attaching the click listeners, is
     * skipped.
     */
    public void bindMember(MemberViewHolder holder, int position) {
        final AccountSettings member = members.get(position);
        String initials;

        try {
            // With an empty name the name view is hidden and the first two characters of
            // getEmail(), or all of a shorter one, become the initials.
            if (member.getName().length() > 0) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(member.getName());
                initials = textHelper.getInitials(member.getName());
            } else {
                holder.nameText.setVisibility(View.GONE);
                initials = member.getEmail().substring(0, Math.min(2, member.getEmail().length()));
            }

            holder.shortNameText.setText(initials);
            // The initials color is fetched from colorHelper on every bind rather than stored per
            // member.
            holder.shortNameText.setTextColor(activity.getResources().getColor(colorHelper.randomColor()));
            // The concatenation turns a null getEmail() into the text "null".
            holder.mobileText.setText("" + member.getEmail());

            // getAddress() is appended directly to AppConstants.s3BaseUrl with nothing inserted
            // between, so base b and value p load b + p. An empty value hides the picture view
            // instead.
            if (members.get(position).getAddress().length() > 0) {
                holder.profilePic.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(AppConstants.s3BaseUrl + members.get(position).getAddress())
                        .thumbnail(0.5f)
                        .into(holder.profilePic);
            } else {
                holder.profilePic.setVisibility(View.GONE);
            }

            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenuHelper popup = new PopupMenuHelper(activity, v);

                    popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Both edit items follow the same steps. Offline, they show an
                            // auto-hiding notice and store nothing. Online, they store the member
                            // and ask for confirmation with a tag that lets onResult tell a role
                            // edit from a mobile edit. Every item, known or not, reports the click
                            // as handled.
                            switch (item.getItemId()) {
                                case R.id.editMobile:
                                    if (new NetworkChecker(activity).isOnline()) {
                                        selectedMember = member;
                                        String message = activity.getResources().getString(R.string.confirmationForEditMemberMobile);
                                        CustomAlertDialog customDialog = new CustomAlertDialog(activity, "showYesButton", "confirmForEditMemberMobileNo", "Alert!", message, MemberListAdapter.this);

                                        customDialog.show();
                                    } else {
                                        String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
                                        AutoHideAlertDialog dialog = new AutoHideAlertDialog(activity, "Alert!", message);
                                        dialog.show();
                                    }
                                    return true;
                                case R.id.editRole:
                                    if (new NetworkChecker(activity).isOnline()) {
                                        selectedMember = member;
                                        String message = activity.getResources().getString(R.string.confirmationForEditMemberRole);
                                        CustomAlertDialog customDialog = new CustomAlertDialog(activity, "showYesButton", "confirmForEditMemberRole", "Alert!", message, MemberListAdapter.this);

                                        customDialog.show();
                                    } else {
                                        String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
                                        AutoHideAlertDialog dialog = new AutoHideAlertDialog(activity, "Alert!", message);
                                        dialog.show();
                                    }
                                    return true;
                                default:
                                    return true;
                            }
                        }
                    });
                    popup.getMenuInflater().inflate(R.menu.edit_member_popup_menu, popup.getMenu());
                    popup.show();
                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An offline tap only shows the no-connection notice and leaves selectedMember
                    // unchanged.
                    if (new NetworkChecker(activity).isOnline()) {
                        selectedMember = member;
                        String message = activity.getResources().getString(R.string.confirmationForDeleteMember);
                        CustomAlertDialog dialog = new CustomAlertDialog(activity, "showYesButton", "confirmForDeleteMember", "Alert!", message, MemberListAdapter.this);

                        dialog.show();
                    } else {
                        String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
                        AutoHideAlertDialog dialog = new AutoHideAlertDialog(activity, "Alert!", message);
                        dialog.show();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Matches names case-insensitively as substrings, using the default locale. Example: with
     * allMembers named "Anna" and "Ben", the query "AN" becomes "an"; "anna" contains it and "ben"
     * does not, so one row remains. An empty query restores every member. A null query throws at
     * toLowerCase, and a null name throws inside the loop after members has already been cleared.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        members.clear();
        if (charText.length() == 0) {
            members.addAll(allMembers);
        } else {
            for (AccountSettings member : allMembers) {
                if (member.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    members.add(member);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String response, String type) {
        // All view work in this method goes through runOnUiThread, so it runs on the main thread
        // whichever thread ApiClient calls back on. The progress dialog is dismissed first, for
        // every reply.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismissProgress();
                }
            }
        });

        // A body containing "404 Not Found" anywhere is shown as a not-found alert and is never
        // parsed as JSON.
        if (response.contains("404 Not Found")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title404 = activity.getResources().getString(R.string.title404);
                    String message404 = activity.getResources().getString(R.string.error_message404);
                    AutoHideAlertDialog dialog = new AutoHideAlertDialog(activity, title404, message404);
                    dialog.show();
                }
            });
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // statusCode 0 means success; any other value shows the server's description as a
                // toast. A body without these fields is reported as unreadable.
                if (jsonObject.getInt("statusCode") == 0) {
                    switch (type) {
                        case "deleteMember":
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread and reads selectedMember as it stands
                                    // when the runnable runs. The member is removed from both
                                    // lists, so it stays gone after the next filter, and the
                                    // pending choice is cleared. The static phone-book fragment
                                    // instance is then told through onComplete.
                                    members.remove(members.indexOf(selectedMember));
                                    allMembers.remove(selectedMember);
                                    selectedMember = null;
                                    AddMemberFromPhoneBookFragment.instance.onComplete();
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                    }
                } else {
                    final String description = jsonObject.getString("description");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                // The alert reuses the 404 title with the invalid-reply message.
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AutoHideAlertDialog(activity, activity.getResources().getString(R.string.title404), activity.getResources().getString(R.string.error_messageInvalidReply)).show();
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(final String message, String type) {
        // Failures are handled the same for every type: the progress dialog is dismissed and the
        // message is toasted, while selectedMember stays set.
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

    /**
     * viewType is ignored; every row is inflated from joined_member_row.
     */
    public MemberViewHolder createMemberViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
        View v = vi.inflate(R.layout.joined_member_row, viewGroup, false);
        return new MemberViewHolder(v);
    }


    @Override
    public void onResult(String type, String from) {
        // Only "yes" acts. Both edits need a ViewPager with id viewPager in the hosting activity,
        // plus the static AddMemberFragment.viewPager and AddOneByOneFragment.instance, all used
        // without null checks. Each pager is moved to its second page, index 1, before the member
        // is handed over with the "JoinedMemberAdapter" tag. Any other answer drops the pending
        // member.
        if (type.equals("yes")) {
            switch (from) {
                case "confirmForEditMemberRole": {
                    ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
                    viewPager.setCurrentItem(1);
                    AddMemberFragment.viewPager.setCurrentItem(1);
                    AddOneByOneFragment.instance.editMemberRole(selectedMember, "JoinedMemberAdapter");
                }
                break;
                case "confirmForEditMemberMobileNo": {
                    ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
                    viewPager.setCurrentItem(1);
                    AddMemberFragment.viewPager.setCurrentItem(1);
                    AddOneByOneFragment.instance.editMemberMobileNo(selectedMember, "JoinedMemberAdapter");
                }
                break;
                case "confirmForDeleteMember":
                    requestDeleteMember();
                    break;
            }
        } else {
            selectedMember = null;
        }
    }


    /**
     * Inner, non-static holder whose private constructor is reached only through
     * createMemberViewHolder. It keeps the row's views so each bind skips findViewById.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public ImageView profilePic;
        TextView shortNameText;
        TextView nameText;
        TextView mobileText;
        LinearLayout editLayout;
        LinearLayout deleteLayout;


        private MemberViewHolder(View itemView) {
            super(itemView);

            profilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
            shortNameText = (TextView) itemView.findViewById(R.id.tvShortProfileName);
            nameText = (TextView) itemView.findViewById(R.id.tvMemberName);
            mobileText = (TextView) itemView.findViewById(R.id.tvMemberMobileNo);
            editLayout = (LinearLayout) itemView.findViewById(R.id.llEdit);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.llDelete);

        }
    }
}
