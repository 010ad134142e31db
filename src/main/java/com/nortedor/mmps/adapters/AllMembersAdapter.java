/*
 * Shows group members as rows with name or email initials, an optional avatar image and a
 * checkbox, keeping the displayed list `members` and a full copy `allMembers` that `filter`
 * searches by name. The edit and delete controls work only when online: they store the row's
 * member in `selectedMember` and open a confirmation dialog that answers through `onResult`. A
 * "yes" to delete sends a DELETE request whose reply comes back through `onSuccess` or
 * `onFailure`. A "yes" to an edit turns `AddMemberFragment.viewPager` to page 1 and hands the
 * member to `AddOneByOneFragment`. Checkbox clicks keep `selectedMembers` and each member's
 * enabled flag in step, and binding reads that flag back.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.fragment.AddMemberFragment;
import com.nortedor.mmps.fragment.AddOneByOneFragment;
import com.nortedor.mmps.fragment.GroupMemberListFragment;
import com.nortedor.mmps.e.AccountSettings;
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

/**
 * List adapter for group members, with editing, deleting and selecting.
 */

public class AllMembersAdapter extends RecyclerView.Adapter<AllMembersAdapter.AllMembersViewHolder>
    implements ResultCallback, ResponseCallback {
  /**
   * Used for resources, dialogs, Glide loads and `runOnUiThread`, so it must outlive any pending
   * request.
   */
  private Activity activity;
  /**
   * Same list object as the constructor or `setMembers` argument, so `filter` clearing and
   * refilling it also changes the caller's list.
   */
  private ArrayList<AccountSettings> members;
  /**
   * Separate copy, so filtering never loses members; it changes only through `setMembers` and a
   * successful delete.
   */
  private ArrayList<AccountSettings> allMembers;
  /**
   * Member whose edit or delete awaits confirmation; set on button click, read in `onResult` and
   * the delete reply, and cleared on a "no" answer or after removal.
   */
  private AccountSettings selectedMember;
  private InitialsHelper avatarHelper;
  private RandomHelper colorHelper;
  /**
   * Null until the first delete request; after that `showProgressDialog` reuses the same dialog.
   */
  private LoadingDialog progressDialog;
  /**
   * Members ticked by checkbox; `clearSelection` empties it.
   */
  private ArrayList<AccountSettings> selectedMembers;

  /**
   * Copies the incoming list into `allMembers` first, so a later `filter("")` can restore every
   * member after `members` was cleared.
   */
  public AllMembersAdapter(
      ArrayList<AccountSettings> members, Activity activity) {
    this.activity = activity;
    this.members = members;
    this.allMembers = new ArrayList<>();
    this.allMembers.addAll(members);
    avatarHelper = new InitialsHelper();
    colorHelper = new RandomHelper();
    selectedMembers = new ArrayList<>();
  }

  @Override
  public AllMembersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.all_members_row_layout, parent, false);

    return new AllMembersViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final AllMembersViewHolder holder, final int position) {
    // Any exception while binding, such as a null name, email or address, is caught below and
    // printed, leaving the row partly bound.
    final AccountSettings member = members.get(position);

    try {
      // The tick comes from the member's enabled flag rather than from the recycled view, so a
      // reused row shows this member's state.
      if (!member.isEnabled()) {
        holder.selectCheckBox.setChecked(false);
      } else {
        holder.selectCheckBox.setChecked(true);
      }

      // With an empty name, the avatar shows the first two characters of the email, or all of a
      // shorter one, so that the rest of the row is still bound.
      if (member.getName().length() > 0) {
        holder.memberName.setVisibility(View.VISIBLE);
        holder.memberName.setText(member.getName());
        holder.shortName.setText(avatarHelper.getInitials(member.getName()));
      } else {
        holder.memberName.setVisibility(View.GONE);
        holder.shortName.setText(member.getEmail().substring(0, Math.min(2, member.getEmail().length())));
      }

      // The colour is fetched again on every bind and is not stored with the member.
      holder.shortName.setTextColor(activity.getResources().getColor(colorHelper.randomColor()));
      holder.mobileNo.setText(member.getEmail() + "");

      // A non-empty address is appended to `AppConstants.s3BaseUrl` and loaded with a half-size
      // thumbnail first; an empty address hides the image.
      if (member.getAddress().length() > 0) {
        holder.profileImage.setVisibility(View.VISIBLE);
        Glide.with(activity)
            .load(AppConstants.s3BaseUrl + member.getAddress())
            .thumbnail(0.5f)
            .into(holder.profileImage);
      } else {
        holder.profileImage.setVisibility(View.GONE);
      }

      holder.groupName.setText(member.getToken());

      // Both popup items need connectivity; offline they show an auto-hiding alert and leave
      // `selectedMember` unchanged, and every item returns true to mark the click as handled.
      holder.editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PopupMenuHelper popup = new PopupMenuHelper(activity, v);
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.edit_member_popup_menu, popup.getMenu());

          popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              switch (item.getItemId()) {
                case R.id.editMobile:
                  if (new NetworkChecker(activity).isOnline()) {
                    // Stored before the dialog opens, because `onResult` receives only the request
                    // code and must find the member here.
                    selectedMember = member;
                    String message = activity.getResources().getString(R.string.confirmationForEditMemberMobile);
                    new CustomAlertDialog(activity, "showYesButton", "confirmForEditMemberMobileNo", "Alert!", message, AllMembersAdapter.this).show();
                  } else {
                    String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
                    new AutoHideAlertDialog(activity, "Alert!", message).show();
                  }

                  return true;
                case R.id.editRole:
                  if (new NetworkChecker(activity).isOnline()) {
                    selectedMember = member;
                    String message = activity.getResources().getString(R.string.confirmationForEditMemberRole);
                    new CustomAlertDialog(activity, "showYesButton", "confirmForEditMemberRole", "Alert!", message, AllMembersAdapter.this).show();
                  } else {
                    String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
                    new AutoHideAlertDialog(activity, "Alert!", message).show();
                  }

                  return true;
                default:
                  return true;
              }
            }
          });

          popup.show();
        }
      });

      // Same pattern as the edit items, with request code `confirmForDeleteMember` routed to
      // `sendDeleteMemberRequest` on "yes".
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (new NetworkChecker(activity).isOnline()) {
            selectedMember = member;
            String message = activity.getResources().getString(R.string.confirmationForDeleteMember);
            new CustomAlertDialog(activity, "showYesButton", "confirmForDeleteMember", "Alert!", message, AllMembersAdapter.this).show();
          } else {
            String message = activity.getResources().getString(R.string.noInternetConnectionMessage);
            new AutoHideAlertDialog(activity, "Alert!", message).show();
          }
        }
      });

      // The listener captures this bind's member and position; ticking adds the member and sets
      // its enabled flag, while unticking removes it and finds it again in `members` with
      // `indexOf`.
      holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (holder.selectCheckBox.isChecked()) {
            selectedMembers.add(member);
            members.get(position).setEnabled(true);
          } else {
            selectedMembers.remove(member);
            members.get(members.indexOf(member)).setEnabled(false);
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    return members.size();
  }

  /**
   * Matching ignores case under the default locale. For example, with members Ana, Dan and Ole,
   * the text "AN" becomes "an" and keeps Ana and Dan in their `allMembers` order. Empty text
   * restores everyone.
   */
  public void filter(String text) {
    text = text.toLowerCase(Locale.getDefault());
    members.clear();

    if (text.length() == 0) {
      members.addAll(allMembers);
    } else {
      for (AccountSettings member : allMembers) {
        if (member.getName().toLowerCase(Locale.getDefault()).contains(text)) {
          members.add(member);
        }
      }
    }

    notifyDataSetChanged();
  }

  @Override
  public void onSuccess(String response, String requestCode) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progressDialog != null) {
          progressDialog.dismissProgress();
        }
      }
    });

    if (response.contains("404 Not Found")) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          String title = activity.getResources().getString(R.string.title404);
          String message = activity.getResources().getString(R.string.error_message404);
          new AutoHideAlertDialog(activity, title, message).show();
        }
      });
    } else {
      try {
        JSONObject resObj = new JSONObject(response);
        int responseCode = resObj.getInt("statusCode");

        if (responseCode == 0) {
          switch (requestCode) {
            case "deleteMember":
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // The member is removed from both the filtered and the full list, so it does not
                  // come back on the next `filter`. `GroupMemberListFragment.instance` is then
                  // notified and the rows are redrawn.
                  members.remove(members.indexOf(selectedMember));
                  allMembers.remove(allMembers.indexOf(selectedMember));
                  selectedMember = null;
                  GroupMemberListFragment.instance.onComplete();
                  notifyDataSetChanged();
                }
              });

              break;
            default:
              break;
          }
        } else {
          // If "description" is missing, getString() throws, and the catch below reports the reply
          // as unreadable.
          String errorDescription = resObj.getString("description");
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, errorDescription, Toast.LENGTH_LONG).show();
            }
          });
        }
      } catch (JSONException e) {
        // Reached on a body that is not JSON or lacks `statusCode`; it shows the not-found title
        // with an invalid-reply message.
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
  public void onFailure(final String message, String requestCode) {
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
  public void onResult(String message, String requestCode) {
    if (message.equals("yes")) {
      switch (requestCode) {
        case "confirmForDeleteMember":
          sendDeleteMemberRequest();
          break;
        case "confirmForEditMemberMobileNo":
          AddMemberFragment.viewPager.setCurrentItem(1);
          AddOneByOneFragment.instance.editMemberMobileNo(selectedMember,
              "AllMemberListAdapter");
          break;
        case "confirmForEditMemberRole":
          AddMemberFragment.viewPager.setCurrentItem(1);
          AddOneByOneFragment.instance.editMemberRole(selectedMember,
              "AllMemberListAdapter");
          break;
        default:
          break;
      }
    } else {
      selectedMember = null;
    }
  }

  /**
   * Does nothing without a pending member. Otherwise it sends a DELETE with form field
   * `useringroupid` taken from `getCity()` and a `userid` header from
   * `AppConstants.groupRepository`, tagged "deleteMember" so `onSuccess` can route the reply.
   */
  private void sendDeleteMemberRequest() {
    if (selectedMember != null) {
      showProgressDialog();
      FormEncodingBuilder body = new FormEncodingBuilder();
      body.add("useringroupid", selectedMember.getCity());
      final Request request = new Request.Builder()
          .url(AppConstants.deleteMemberFromGroupUrl)
          .addHeader("userid", AppConstants.groupRepository.getUserId())
          .delete(body.build())
          .build();
      ApiClient apiClient = new ApiClient();
      apiClient.execute(request, this, "deleteMember");
    }
  }

  /**
   * The first call creates the dialog; later calls resume its rotation. It is made non-cancelable
   * so it stays up until a reply dismisses it.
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

  /**
   * Replaces the displayed list object and rebuilds the `allMembers` copy from it;
   * `selectedMembers` is left as it was.
   */
  public void setMembers(ArrayList<AccountSettings> members) {
    this.members = members;
    this.allMembers.clear();
    this.allMembers.addAll(members);
    notifyDataSetChanged();
  }

  /**
   * Returns the live list, so later ticks and `clearSelection` change what the caller holds.
   */
  public ArrayList<AccountSettings> getSelectedMembers() {
    return selectedMembers;
  }

  public void clearSelection() {
    // Each selected member's enabled flag is cleared, even when a filter or a removal has taken it
    // out of the displayed list, before the selection is emptied.
    for (int i = 0; i < selectedMembers.size(); i++) {
      selectedMembers.get(i).setEnabled(false);
    }

    selectedMembers.clear();
    notifyDataSetChanged();
  }

  /**
   * Finds each child view once when the row is inflated, so binding only sets values.
   */
  public class AllMembersViewHolder extends RecyclerView.ViewHolder {
    public ImageView profileImage;
    TextView shortName;
    TextView memberName;
    TextView mobileNo;
    TextView groupName;
    LinearLayout editButton;
    LinearLayout deleteButton;
    LinearLayout rowLayout;
    CheckBox selectCheckBox;

    private AllMembersViewHolder(View itemView) {
      super(itemView);
      profileImage = itemView.findViewById(R.id.ivProfilePic);
      shortName = itemView.findViewById(R.id.tvShortProfileName);
      memberName = itemView.findViewById(R.id.tvMemberName);
      mobileNo = itemView.findViewById(R.id.tvMemberMobileNo);
      editButton = itemView.findViewById(R.id.llEdit);
      deleteButton = itemView.findViewById(R.id.llDelete);
      rowLayout = itemView.findViewById(R.id.llMemberRowLayout);
      selectCheckBox = itemView.findViewById(R.id.cbAllMembers);
      groupName = itemView.findViewById(R.id.tvGroupName);
    }
  }
}
