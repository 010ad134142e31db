/*
 * Static view helpers for random ids, hiding the soft keyboard, centring a toolbar title and
 * checking strings for content.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class ViewUtils {

    /**
     * Returns the standard 36-character UUID text, such as 8-4-4-4-12 hex groups joined by
     * hyphens.
     */
    public static String randomId() {
        return String.valueOf(UUID.randomUUID());
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Finds the title's TextView by searching the toolbar for its current text, so it must run
     * after the title is set and laid out. If another view shows the same text, the first match is
     * used.
     */
    public static void centerToolbarTitle(final Toolbar toolbar) {
        final CharSequence title = toolbar.getTitle();
        ArrayList<View> outViews = new ArrayList<View>(1);
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT);
        if (!(outViews.isEmpty())) {
            TextView titleTextView = (TextView) outViews.get(0);
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
            params.width = Toolbar.LayoutParams.MATCH_PARENT;
            // Margins here are in pixels, so the 60 on the right gives a different visual offset
            // on different screen densities.
            params.setMargins(0, 0, 60, 0);
            toolbar.requestLayout();
        }
    }

    /**
     * Returns false for null, "" and whitespace-only text such as "   ", and true for " a ".
     */
    public static boolean isNotBlank(String text) {
        return text != null && !text.isEmpty() && !text.trim().isEmpty();
    }
}
