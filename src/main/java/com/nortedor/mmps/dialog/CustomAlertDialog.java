/*
 * Shows a modal alert with either a yes/no pair or a single ok button, and reports the pressed
 * button to a ResultCallback as "yes", "no" or "ok" together with the caller's tag. The
 * constructor stores the texts, the button mode and the listener. onCreate chooses the title
 * arrangement and the button set, and onClick reports the choice and then dismisses. The empty
 * onBackPressed swallows the back key.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ResultCallback;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    Activity activity;
    private ResultCallback listener;
    private String tag;
    private String yesText, noText;
    private String title, message, buttonType;

    /**
     * type selects the buttons: exactly "showYesButton" gives the yes/no pair, and any other value
     * gives the single ok button. type must not be null, because equals is called on it.
     */
    public CustomAlertDialog(Activity activity, String type, String tag, String title, String message, ResultCallback listener) {
        super(activity);
        this.activity = activity;
        buttonType = type;
        this.tag = tag;
        this.title = title;
        this.message = message;
        this.listener = listener;
        yesText = "";
        noText = "";
    }

    /**
     * The body is empty, so the back key neither cancels nor dismisses this dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss. A null listener still lets the dialog close. A
        // click from any other view returns early and leaves the dialog open.
        switch (v.getId()) {
            case R.id.tvYes:
                if (listener != null) {
                    listener.onResult("yes", tag);
                }
                break;
            case R.id.tvNo:
                if (listener != null) {
                    listener.onResult("no", tag);
                }
                break;
            case R.id.tvOk:
                if (listener != null) {
                    listener.onResult("ok", tag);
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be requested before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog_layout);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        TextView tvAlertTitle = (TextView) findViewById(R.id.tvAlertTitle);
        TextView tvAlertMessage = (TextView) findViewById(R.id.tvAlertMessage);
        TextView tvAlertMessageWithoutTitle = (TextView) findViewById(R.id.tvAlertMessageWithoutTitle);

        // A null or empty title hides the title and titled-message views and shows the message in
        // the title-less view. Otherwise the title and message fill their own views.
        if (title != null && title.length() > 0) {
            tvAlertTitle.setVisibility(View.VISIBLE);
            tvAlertMessageWithoutTitle.setVisibility(View.GONE);
            tvAlertTitle.setText(title);
            tvAlertMessage.setText(message);
        } else {
            tvAlertTitle.setVisibility(View.GONE);
            tvAlertMessage.setVisibility(View.GONE);
            tvAlertMessageWithoutTitle.setVisibility(View.VISIBLE);
            tvAlertMessageWithoutTitle.setText(message);
        }

        // With "showYesButton" the yes/no row is shown and ok is hidden. Any other type does the
        // reverse, so exactly one button set is visible.
        if (buttonType.equals("showYesButton")) {
            findViewById(R.id.llAlertButtonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tvOk).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvOk).setVisibility(View.VISIBLE);
            findViewById(R.id.llAlertButtonLayout).setVisibility(View.GONE);
        }

        if (yesText.length() > 0) {
            TextView tvNo = (TextView) findViewById(R.id.tvNo);
            tvNo.setText(noText);
            TextView tvYes = (TextView) findViewById(R.id.tvYes);
            tvYes.setText(yesText);
        }

        findViewById(R.id.tvNo).setOnClickListener(this);
        findViewById(R.id.tvYes).setOnClickListener(this);
        findViewById(R.id.tvOk).setOnClickListener(this);
    }
}
