/*
 * Shows a full-screen list of bookmarked messages, with a back control that closes the dialog and
 * a groups control that opens the group screen. The constructor stores the activity, the message
 * list and a tag. onCreate sizes the window, routes both controls to onClick, and gives the list
 * and tag to a MessageListAdapter inside a vertical RecyclerView.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nortedor.mmps.R;
import com.nortedor.mmps.activities.Group;
import com.nortedor.mmps.adapters.MessageListAdapter;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.utilities.AppConstants;

import java.util.ArrayList;

public class BookmarkMessageDialog extends Dialog implements View.OnClickListener {

    private ArrayList<GroupInfo> messages;
    private String tag;
    private Activity activity;
    protected RecyclerView recyclerView;

    public BookmarkMessageDialog(Activity activity, ArrayList<GroupInfo> messages, String tag) {
        // Uses the full-screen dialog theme. onCreate then stretches the window to match its
        // parent in both directions and anchors it to the bottom.
        super(activity, R.style.FullScreenThemeDialog);
        this.activity = activity;
        this.messages = messages;
        this.tag = tag;
    }

    /**
     * Starts Group with the shared group repository and the flag set to false, applies the
     * left-push transition, then closes this dialog. overridePendingTransition has to follow
     * startActivity to affect that launch.
     */
    private void openGroups() {
        Intent intent = new Intent(activity, Group.class);
        intent.putExtra("isComingToAddMessage", false);
        intent.putExtra("userInfo", AppConstants.groupRepository);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llGroups:
                openGroups();
                // falls through to dismiss
            case R.id.ivBackHome:
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bookmark_message_layout);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        findViewById(R.id.ivBackHome).setOnClickListener(this);
        findViewById(R.id.llGroups).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvBookMarkMessage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the message list, the activity, the caller's tag unchanged, and a fixed
        // string.
        MessageListAdapter dataAdapter = new MessageListAdapter(messages, activity, tag, "BookMarkMessageDialog");
        recyclerView.setAdapter(dataAdapter);

    }
}
