/*
 * Fills a dialog's list of roles, each an Attachment whose file name is the role and whose file
 * path is its description. A tap sets that entry's downloaded flag, which this adapter uses as the
 * selected mark, copies the role name into the given text view and dismisses the dialog.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.e.Attachment;

import java.util.ArrayList;

public class RoleSpinnerAdapter extends RecyclerView.Adapter<RoleSpinnerAdapter.RoleViewHolder> {
    Activity activity;
    TextView roleText;
    int selectedPosition;
    private ArrayList<Attachment> roles;
    private Dialog dialog;

    public RoleSpinnerAdapter(Activity activity, Dialog dialog, ArrayList<Attachment> roles, TextView roleText) {
        this.roles = roles;
        this.activity = activity;
        this.roleText = roleText;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    @Override
    public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(final RoleViewHolder holder, final int position) {

        bindRole(holder, position);
    }

    public void bindRole(final RoleViewHolder holder, final int position) {
        selectedPosition = position;
        final Attachment role = roles.get(position);
        // position is final so the listener can use it to look up the same entry that was bound
        // here.
        holder.roleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag on the list entry itself, so it persists in the shared list and
                // shows highlighted the next time the rows are bound.
                roles.get(position).setDownloaded(true);
                roleText.setText(role.getFileName());
                dialog.dismiss();
            }
        });

        // Both branches set the background, so a recycled row never keeps the previous entry's
        // highlight.
        if (role.isDownloaded()) {
            holder.roleLayout.setBackgroundColor(activity.getResources().getColor(R.color.selectedTabTextColor));
        } else {
            holder.roleLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }

        holder.roleName.setText(role.getFileName());
        holder.roleDescription.setText(role.getFilePath());
    }

    public RoleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_row_layout, parent, false);
        return new RoleViewHolder(view);
    }


    public class RoleViewHolder extends RecyclerView.ViewHolder {
        public TextView roleName;
        public TextView roleDescription;
        public LinearLayout roleLayout;

        /**
         * The private constructor is still callable from the enclosing adapter, so only code
         * inside RoleSpinnerAdapter can create holders.
         */
        private RoleViewHolder(View view) {
            super(view);

            roleName = (TextView) view.findViewById(R.id.tvUserType);
            roleDescription = (TextView) view.findViewById(R.id.tvUserTypeDes);
            roleLayout = (LinearLayout) view.findViewById(R.id.llSelectRole);
        }
    }
}
