/*
 * Holds one message row's views, looked up once when the holder is created, so each bind only sets
 * values on the stored references; the fields are protected so the list adapter in this package
 * can fill them directly.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedor.mmps.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    protected ImageView profilePic;
    protected AppCompatImageView attachmentIcon;
    protected ImageView readStatus;
    protected LinearLayout attachmentLayout;
    protected AppCompatTextView posterName;
    protected AppCompatTextView groupName;
    protected AppCompatTextView messageDescription;
    protected TextView duration;
    protected LinearLayout rowLayout;
    protected TextView attachmentCount;
    protected TextView shortProfileName;
    private Activity activity;

     /**
      * Package-private, so holders are created only from this package, as the list adapter does
      * when inflating a row.
      */
     MessageViewHolder(View view, Activity activity) {
        super(view);
        this.activity = activity;
        bindViews(view);
    }

    /**
     * Each cast must match the view type in the row layout or construction throws
     * ClassCastException, and an id missing from the layout leaves its field null.
     */
    private void bindViews(View view) {

        profilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
        posterName = (AppCompatTextView) view.findViewById(R.id.tvPosterName);
        groupName = (AppCompatTextView) view.findViewById(R.id.tvGroupName);
        messageDescription = (AppCompatTextView) view.findViewById(R.id.tvMessageDescription);
        attachmentLayout = (LinearLayout) view.findViewById(R.id.llAttachment);
        attachmentIcon = (AppCompatImageView) view.findViewById(R.id.ivAttachment);
        attachmentCount = (TextView) view.findViewById(R.id.tvAttachment);
        duration = (TextView) view.findViewById(R.id.tvDuration);
        rowLayout = (LinearLayout) view.findViewById(R.id.ll_rowLayout);
        shortProfileName = (TextView) view.findViewById(R.id.tvShortProfileName);
        readStatus = (ImageView) view.findViewById(R.id.ivMessageReadStatus);

    }
}
