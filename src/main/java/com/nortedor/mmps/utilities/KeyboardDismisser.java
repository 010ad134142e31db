/*
 * Makes taps outside text fields close the soft keyboard by walking a view tree recursively and
 * attaching a touch listener to every view that is not an EditText. Views added after
 * setupTouchToHide runs get no listener, and setOnTouchListener replaces any touch listener a view
 * already had.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardDismisser {

    private void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setupTouchToHide(final View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(view, activity);
                    // Returning false leaves the touch unconsumed, so clicks, scrolling and focus
                    // changes on the view still happen after the keyboard is hidden.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchToHide(innerView, activity);
            }
        }
    }
}
