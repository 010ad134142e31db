/*
 * Fills a RecyclerView with groups, one row per Announcement, and lets an admin of a group edit or
 * delete it from a popup menu on its row. A tap on the row opens another screen for that group,
 * chosen from extras on the hosting activity's intent. Edit and delete share one flow. The menu
 * choice stores the row index in selectedPosition and shows a confirmation dialog with this
 * adapter as its ResultCallback. onResult then opens the edit dialog or sends a DELETE request,
 * whose reply arrives in onSuccess or onFailure and, after a successful delete, drops that row.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.activities.AddMessage;
import com.nortedor.mmps.activities.GroupMessageList;
import com.nortedor.mmps.activities.JoinMemberAtGroupActivity;
import com.nortedor.mmps.callbacks.ReloadCallback;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CreateGroupDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.e.Announcement;
import com.nortedor.mmps.network.ApiClient;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.DateFormatter;
import com.nortedor.mmps.utilities.InitialsHelper;
import com.nortedor.mmps.utilities.PopupMenuHelper;
import com.nortedor.mmps.utilities.RandomHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListAdapter extends RecyclerView.Adapter implements ResultCallback, ResponseCallback {
    private InitialsHelper textHelper;
    private Activity activity;
    private ArrayList<Announcement> groups;
    private ReloadCallback listener;
    private LoadingDialog progressDialog;
    private RandomHelper colorHelper;
    private boolean canEdit;
    /**
     * Index into groups of the row last picked from the popup menu, or -1 before any pick. The
     * confirmation, edit and delete steps read it later. Only another menu choice changes it.
     */
    private int selectedPosition = -1;


    /**
     * The list is held by reference, so a removal after a successful delete also changes the
     * caller's list.
     */
    public GroupListAdapter(ArrayList<Announcement> groups, Activity activity, boolean canEdit, ReloadCallback listener) {
        this.activity = activity;
        this.groups = groups;
        this.canEdit = canEdit;
        textHelper = new InitialsHelper();
        colorHelper = new RandomHelper();
        this.listener = listener;
    }

    /**
     * Does nothing while no row has been picked. Otherwise it opens CreateGroupDialog in edit mode
     * for the picked group and passes on the reload listener. The dialog is non-cancelable, so
     * back or an outside tap does not close it.
     */
    private void openEditGroupDialog() {
        if (selectedPosition > -1) {
            CreateGroupDialog dialog = new CreateGroupDialog(activity, listener, true, groups.get(selectedPosition));
            dialog.setCancelable(false);
            dialog.show();
        }
    }


    private void requestDeleteGroup() {
        if (selectedPosition > -1) {
            showProgressDialog();

            // The group's getSubject() value goes in the groupid header; the same value is sent as
            // groupId when a row is opened. The userid header comes from the shared repository.
            Request request = new Request.Builder()
                    .url(AppConstants.deleteGroupUrl)
                    .addHeader("userid", AppConstants.groupRepository.getUserId())
                    .addHeader("groupid", groups.get(selectedPosition).getSubject())
                    .delete()
                    .build();

            ApiClient client = new ApiClient();
            // The "deleteGroup" tag comes back as type in onSuccess, which is how the reply is
            // matched to this request.
            client.execute(request, this, "deleteGroup");
        }
    }

    /**
     * Creates one LoadingDialog on first use and reuses it, restarting its rotation on later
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
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGroupViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindGroup((GroupViewHolder) viewHolder, position);
    }

    /**
     * Binding has two parts. Text and image work sits inside the try, where failures are only
     * printed. The two click listeners come after it, so they are attached even when that part
     * throws.
     */
    public void bindGroup(GroupViewHolder holder, final int position) {
        final Announcement group = groups.get(position);

        try {
            // A null or empty title leaves the name and initials views as the reused row last
            // showed them.
            if (group.getTitle() != null && group.getTitle().length() > 0) {
                holder.groupNameText.setText(group.getTitle());
                holder.shortNameText.setText(textHelper.getInitials(group.getTitle()));
                // The initials color is fetched from colorHelper on every bind rather than stored
                // per group.
                holder.shortNameText.setTextColor(activity.getResources().getColor(colorHelper.randomColor()));
            }
            // The group's getBody() value is loaded as the logo image and is also passed on as
            // groupLogoUrl when the row is opened.
            Glide.with(activity)
                    .load(group.getBody())
                    .thumbnail(0.5f)
                    .into(holder.groupImage);

            // The description view shows getSender(), and the label below names getRecipient()
            // after the getDate() value formatted by DateFormatter.
            holder.descriptionText.setText(group.getSender());
            DateFormatter formatter = new DateFormatter();
            String date = formatter.formatDate(group.getDate());
            holder.durationText.setText("Created on " + date + " by " + group.getRecipient());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // The target depends on how the hosting activity was started. Any
                // isOpenForMemberList extra, whatever its value, leads to
                // JoinMemberAtGroupActivity. Otherwise a true isComingToAddMessage leads to
                // AddMessage, and anything else to GroupMessageList.
                if (activity.getIntent().hasExtra("isOpenForMemberList")) {
                    i = new Intent(activity, JoinMemberAtGroupActivity.class);
                } else {
                    if (activity.getIntent().getBooleanExtra("isComingToAddMessage", false))
                        i = new Intent(activity, AddMessage.class);
                    else
                        i = new Intent(activity, GroupMessageList.class);
                }

                // Every target gets the same four extras. getStatus() is sent as the role, the
                // same value that gates the admin menu below.
                i.putExtra("groupName", group.getTitle());
                i.putExtra("groupId", group.getSubject());
                i.putExtra("role", group.getStatus());
                i.putExtra("groupLogoUrl", group.getBody());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a status of exactly "Admin" shows the menu. For any other status the tap
                // does nothing, and a null status throws here.
                if (group.getStatus().equals("Admin")) {
                    PopupMenuHelper popup = new PopupMenuHelper(activity, view);

                    popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete_group:
                                    // The position from this bind is stored before the dialog is
                                    // shown, because the answer arrives later in onResult, which
                                    // reads it from selectedPosition.
                                    selectedPosition = position;
                                    String dialogueMessage = activity.getResources().getString(R.string.confirmationForDeleteGroup);
                                    CustomAlertDialog deleteDialog = new CustomAlertDialog(activity, "showYesButton", "confirmForDeleteGroup", "Alert!", dialogueMessage, GroupListAdapter.this);
                                    deleteDialog.show();
                                    return true;
                                case R.id.edit_group:
                                    selectedPosition = position;
                                    String message = activity.getResources().getString(R.string.confirmationForEditGroup);
                                    CustomAlertDialog customDialog = new CustomAlertDialog(activity, "showYesButton", "confirmForEditGroup", "Alert!", message, GroupListAdapter.this);
                                    customDialog.show();
                                default:
                                    return true;
                            }
                        }
                    });
                    popup.getMenuInflater().inflate(R.menu.group_popup_menu, popup.getMenu());
                    popup.show();
                }
            }
        });
    }

    @Override
    public void onSuccess(String response, String type) {
        // All view work in this method goes through runOnUiThread, so it runs on the main thread
        // whichever thread ApiClient calls back on. The progress dialog is dismissed first, for
        // every reply.
        activity.runOnUiThread(new Runnable()

        {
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
                // statusCode 0 is success, and only the deleteGroup type acts on it. Any other
                // code shows the server's description as a toast. A body that is not JSON, or
                // lacks either field, ends in the catch, and nothing is shown beyond the dismissed
                // progress dialog.
                if (jsonObject.getInt("statusCode") == 0) {
                    switch (type) {
                        case "deleteGroup":
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread and uses selectedPosition as it stands
                                    // when the runnable runs, then redraws every row.
                                    groups.remove(selectedPosition);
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
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(final String message, String type) {
        // Failures are handled the same for every request type; type is ignored.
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

    public GroupViewHolder createGroupViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
        View v = vi.inflate(R.layout.view_group_list_item, viewGroup, false);
        return new GroupViewHolder(v, activity);
    }

    /**
     * Swaps in a new list by reference and redraws every row; selectedPosition is left as it was.
     */
    public void setGroups(ArrayList<Announcement> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Only a "yes" answer acts, routed by the from tag given to CustomAlertDialog in the popup
     * menu. Any other answer changes nothing, including selectedPosition.
     */
    @Override
    public void onResult(String type, String from) {
        if (type.equals("yes")) {
            if (from.equals("confirmForEditGroup")) {
                openEditGroupDialog();
            } else if (from.equals("confirmForDeleteGroup")) {
                requestDeleteGroup();
            }
        }
    }
}
