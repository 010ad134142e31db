/*
 * Shows a short alert in a centred window with no title bar and a transparent background, then
 * closes it by itself two seconds after creation. The constructor only stores the activity and the
 * two texts. onCreate inflates the layout, chooses which text views are visible, and schedules the
 * delayed dismissal.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortedor.mmps.R;

public class AutoHideAlertDialog extends Dialog {

    private String title, message;
    private TextView titleView, messageView, secondMessageView;
    /**
     * Kept so the delayed dismissal can check whether the host activity is finishing or destroyed
     * before it touches the window.
     */
    Activity activity;

    public AutoHideAlertDialog(Activity activity, String title, String message) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auto_hide_alert);
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);
        secondMessageView = (TextView) findViewById(R.id.tvMessage1);
        // A non-empty title selects the titled arrangement: title and message fill their own views
        // and the second message view is hidden. An empty title hides both of those views and puts
        // the message in the second view instead. title must be non-null, because length() is
        // called on it directly.
        if (title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            secondMessageView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            secondMessageView.setText(message);
            secondMessageView.setVisibility(View.VISIBLE);
        }

        // The Handler binds to the looper of the thread running onCreate, so the dismissal runs on
        // the UI thread after 2000 ms, unless the activity is finishing or gone by then.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isShowing skips a dialog that is already closed. The activity checks skip
                // dismissing a window whose host is being torn down.
                if (isShowing() && !activity.isFinishing() && !activity.isDestroyed())
                    dismiss();
            }
        }, 2000);

    }
}
