/*
 * Holds the views of one group row, looked up once when the row is inflated so GroupListAdapter
 * can fill them on each bind without searching again. The fields are protected, so the adapter in
 * the same package reads them directly.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedor.mmps.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    private Activity activity;

    protected LinearLayout rowLayout,messageLayout;
    protected TextView groupNameText;
    protected TextView shortNameText;
    protected TextView descriptionText;
    protected TextView durationText;
    protected ImageView groupImage;

    /**
     * Package-private, so holders are created only within this package, as createGroupViewHolder
     * does.
     */
    GroupViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;

        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        rowLayout = (LinearLayout) itemView.findViewById(R.id.rowLayout);

        shortNameText = (TextView) itemView.findViewById(R.id.tvShortGroupName);
        groupNameText = (TextView) itemView.findViewById(R.id.tvGroupName);
        descriptionText = (TextView) itemView.findViewById(R.id.tvGroupDescription);
        durationText = (TextView) itemView.findViewById(R.id.tvDuration);
        groupImage = (ImageView) itemView.findViewById(R.id.ivGroupImage);
        messageLayout = (LinearLayout) itemView.findViewById(R.id.llGroupMessage);
    }
}
