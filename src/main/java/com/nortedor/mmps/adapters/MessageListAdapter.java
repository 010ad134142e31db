/*
 * Binds a list of groups to message rows and turns server replies into dialogs. Each bind fills
 * the names, an age label from formatTimeAgo, a two-digit member count and a tinted read marker,
 * then wires a tap that opens the preview screen with the group, role and previous screen name.
 * onSuccess and onFailure build their dialogs through runOnUiThread, so they can be called from a
 * background thread.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.nortedor.mmps.R;
import com.nortedor.mmps.activities.MessagePreview;
import com.nortedor.mmps.callbacks.ResponseCallback;
import com.nortedor.mmps.callbacks.ResultCallback;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.utilities.InitialsHelper;
import com.nortedor.mmps.utilities.RandomHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends RecyclerView.Adapter<MessageViewHolder> implements ResultCallback, ResponseCallback {

    private Activity activity;
    private ArrayList<GroupInfo> messages;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss z", Locale.US);
    private InitialsHelper profileNameHelper;
    private RandomHelper colorResolver;
    /**
     * The tap listener reads this field when tapped, so setRole also affects rows that are already
     * bound.
     */
    private String role;
    /**
     * One Calendar is shared by all formatTimeAgo calls, and each call resets it with setTime
     * before reading the year.
     */
    private Calendar calendar = Calendar.getInstance();
    private String previousClassName;


    public MessageListAdapter(ArrayList<GroupInfo> messages, Activity activity, String role, String previousClassName) {
        this.activity = activity;
        this.messages = messages;
        dateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        profileNameHelper = new InitialsHelper();
        colorResolver = new RandomHelper();
        this.role = role;
        this.previousClassName = previousClassName;
    }

    /**
     * Whole hours are cut toward zero. 45 minutes gives hours 0 and "45 min ago", 90 minutes gives
     * "1 hour ago", and 24 hours 59 minutes still gives "24 hour ago". At 25 hours or more the
     * method returns the start date as day-month-year, with day and month padded to two digits.
     */
    private String formatTimeAgo(Date start) {
        String converted_date;
        Date now = new Date(System.currentTimeMillis());
        long startTime = start.getTime();
        long endTime = now.getTime();
        long diffTime = endTime - startTime;

        long hours = diffTime / (60 * 60 * 1000);

        if (hours > 0) {
            //1 hour ago
            if (hours < 25) {
                converted_date = (int) hours + " hour ago";
            } else {
                calendar.setTime(start);
                // Day and month come from the deprecated Date getters in the default time zone,
                // while the year comes from the shared calendar; getMonth is zero-based, hence the
                // +1.
                int day =  start.getDate();
                int month = start.getMonth() +1;
                return ""+(day<10 ? "0"+day : day)+"-"+(month<10?"0"+month:month)+"-"+calendar.get(Calendar.YEAR);

            }
        } else {
            //30 min ago
            converted_date = (int) diffTime / (60 * 1000) % 60 + " min ago";
        }


        return converted_date;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onResult(String response, String tag) {

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    public void bindMessage(MessageViewHolder holderMessage, int position) {
        if (messages.size() >= position) {
            final GroupInfo group = messages.get(position);

            try {
                holderMessage.posterName.setText(group.getCreatedBy());

                holderMessage.groupName.setText(group.getStatus());

                holderMessage.messageDescription.setText(group.getGroupName());

                // The color is requested from colorResolver again on every bind and used as a
                // color resource id.
                holderMessage.shortProfileName.setText(profileNameHelper.getInitials(group.getCreatedBy()));
                holderMessage.shortProfileName.setTextColor(activity.getResources().getColor(colorResolver.randomColor()));
                if(group.getCreatedDate()!=null) {
                    holderMessage.duration.setText(formatTimeAgo(group.getCreatedDate()));
                }

                // The member count is shown as two digits. Zero members give "00", 3 give "03" and
                // 12 give "12", and a single member whose user id is empty counts as none and
                // gives "00".
                if (group.getMembers().size() < 10) {
                    if (group.getMembers().size() == 1){
                        if (group.getMembers().get(0).getUserId().length() == 0)
                            holderMessage.attachmentCount.setText("00");
                        else
                            holderMessage.attachmentCount.setText("0" + group.getMembers().size());
                    }
                    else
                        holderMessage.attachmentCount.setText("0"+group.getMembers().size());
                } else {
                    holderMessage.attachmentCount.setText(group.getMembers().size() + "");
                }

                // Active groups tint the read marker with the group name color and inactive ones
                // with the unselected tab color; MULTIPLY blends the tint with the icon's own
                // pixels rather than replacing them.
                if (group.isActive()) {
                    holderMessage.readStatus.setColorFilter(ContextCompat.getColor(activity, R.color.messageListGroupNameColor),
                            PorterDuff.Mode.MULTIPLY);
                } else {
                    holderMessage.readStatus.setColorFilter(ContextCompat.getColor(activity, R.color.unselectedTabTextColor),
                            PorterDuff.Mode.MULTIPLY);
                }

                // The group's getRole() value is handed to Glide as the picture source, with a
                // half-size thumbnail shown while the full image loads.
                Glide.with(activity).load(messages.get(position).getRole()).thumbnail(0.5f).into(holderMessage.profilePic);

                // The listener captures this row's group, so a tap sends the item bound last, with
                // its active flag as isReadMessage.
                holderMessage.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MessagePreview.class);
                        intent.putExtra("messageInfo", group);
                        intent.putExtra("role", role);
                        intent.putExtra("previousClassName", previousClassName);
                        intent.putExtra("isReadMessage", group.isActive());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            } catch (Exception e) {
                // Any failure while binding is only logged, and the fields set before it keep
                // their values.
                e.printStackTrace();
            }
        }
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * The raw text is checked for "404 Not Found" before any JSON parsing. Otherwise statusCode 0
     * shows nothing and any other code shows the server's message, and a body missing either key
     * only logs the JSONException.
     */
    @Override
    public void onSuccess(String jsonString, String methodName) {
        if (jsonString.contains("404 Not Found")) {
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
                JSONObject jsonObject = new JSONObject(jsonString);
                int statusCode = jsonObject.getInt("statusCode");
                final String message = jsonObject.getString("message");
                if (statusCode != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AutoHideAlertDialog(activity, "Alert!", message).show();
                        }
                    });
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row because no finer
     * change is known.
     */
    public void setMessages(ArrayList<GroupInfo> generateGroups) {
        messages = generateGroups;
        notifyDataSetChanged();
    }

    @Override
    public void onFailure(final String message, String methodName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AutoHideAlertDialog(activity, "Error!", message).show();
            }
        });
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_message_list_item, parent, false);
        return new MessageViewHolder(itemView, activity);
    }

}
