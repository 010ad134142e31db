/*
 * Gives an AppCompat toolbar a back arrow and back behaviour. On Lollipop and later it tints the
 * support library's back drawable white, and on earlier versions it uses a separate arrow
 * drawable. In both cases the toolbar's navigation click goes back, finishes the activity and
 * plays a slide-out animation. Any exception, such as having no support action bar, is logged
 * through TagLogger and stops the remaining setup.
 */
package com.nortedor.mmps.utilities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nortedor.mmps.R;

public class ToolbarHelper {
    public void setupBackButton(final AppCompatActivity activity, Toolbar toolbar, TagLogger tagLogger) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable upArrow = activity.getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
                upArrow.setColorFilter(activity.getResources().getColor(R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
                activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
            } else {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_left_arrow);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                    activity.finish();
                    // This must follow finish() so the slide animation replaces the default exit
                    // transition.
                    activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } catch (Exception e) {
            // TagLogger skips empty messages, so an exception without a message leaves no log
            // entry.
            tagLogger.logMessage(e.getMessage());
        }
    }
}
