/*
 * Shows one row per Reminder with the person's name or initials, an optional profile picture and a
 * time, and falls back to the mobile number when a value is missing. The adapter only reads the
 * list it is given and has no click handling or network calls.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortedor.mmps.R;
import com.nortedor.mmps.e.Reminder;
import com.nortedor.mmps.utilities.InitialsHelper;

import java.util.ArrayList;

public class MessageInfoAdapter extends RecyclerView.Adapter {

    private ArrayList<Reminder> messages;
    private Activity activity;
    private InitialsHelper textHelper;

    /**
     * The list is held by reference, so after changing it the caller has to call the adapter's
     * notify methods for RecyclerView to redraw.
     */
    public MessageInfoAdapter(Activity activity, ArrayList<Reminder> messages) {
        this.messages = messages;
        this.activity = activity;

        textHelper = new InitialsHelper();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMessageInfoViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMessageInfo((MessageInfoViewHolder) viewHolder, position);
    }

    public void bindMessageInfo(MessageInfoViewHolder holder, int position) {
        Reminder message = messages.get(position);

        String initials;
        // A null or empty user name hides the name view and uses the first two characters of
        // getMobileNo(), or all of a shorter one, as initials. There is no catch here, so a
        // failure propagates out of onBindViewHolder.
        if (message.getUserName() != null && message.getUserName().length() > 0) {
            holder.userNameText.setVisibility(View.VISIBLE);
            holder.userNameText.setText(message.getUserName());
            initials = textHelper.getInitials(message.getUserName());
        } else {
            holder.userNameText.setVisibility(View.GONE);
            initials = message.getMobileNo().substring(0, Math.min(2, message.getMobileNo().length()));
        }

        holder.shortNameText.setText(initials);

        // The picture is loaded only for a non-empty URL; otherwise the picture of the reader the
        // row held before is cleared.
        if (message.getProfilePicUrl() != null && message.getProfilePicUrl().length() > 0) {
            Glide.with(activity)
                    .load(message.getProfilePicUrl())
                    .thumbnail(0.5f)
                    .into(holder.profilePic);
        } else {
            Glide.with(activity).clear(holder.profilePic);
        }

        // The time is shown only when getMessageTime() is non-null and its toString() is
        // non-empty. Otherwise the mobile number fills the time view, so a null time with mobile
        // number m shows m in the time column.
        if (message.getMessageTime() != null && message.getMessageTime().toString().length() > 0) {
            holder.timeText.setText(message.getMessageTime().toString());
        } else {
            holder.timeText.setText(message.getMobileNo());
        }
    }

    /**
     * viewType is ignored. Every row is inflated from message_info_layout_row without attaching it
     * to the parent, since RecyclerView attaches rows itself.
     */
    public MessageInfoViewHolder createMessageInfoViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
        View v = vi.inflate(R.layout.message_info_layout_row, viewGroup, false);
        return new MessageInfoViewHolder(v);
    }

    /**
     * Inner holder built only by createMessageInfoViewHolder; its views are looked up once per
     * inflated row and reused on every bind.
     */
    public class MessageInfoViewHolder extends RecyclerView.ViewHolder {

        public ImageView profilePic;
        public TextView shortNameText;
        public TextView userNameText;
        public TextView timeText;

        private MessageInfoViewHolder(View itemView) {
            super(itemView);

            profilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
            shortNameText = (TextView) itemView.findViewById(R.id.tvShortProfileName);
            userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
            timeText = (TextView) itemView.findViewById(R.id.tvMessageTime);
        }
    }
}
