/*
 * Shows a static about-us screen. onCreate inflates the layout and initViews binds the views, then
 * makes the toolbar the action bar with an up arrow and no built-in title. ToolbarHelper then
 * wires back navigation to that same toolbar.
 */
package com.nortedor.mmps.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;
import com.nortedor.mmps.utilities.ViewUtils;

public class AboutUsActivity extends AppCompatActivity {
    protected TextView aboutUsText;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    TagLogger logger = TagLogger.of(AboutUsActivity.class);

    private void initViews() {
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.aboutUsText = (TextView) findViewById(R.id.tvAboutUs);
        // The title and up-arrow options are set after setSupportActionBar so they apply to this
        // toolbar; the null check covers an activity without an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.centerToolbarTitle(this.toolbar);
    }

    @Override
    @SuppressLint({"InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        // Must run after initViews, which assigns the toolbar field it receives.
        new ToolbarHelper().setupBackButton(this, this.toolbar, this.logger);
    }
}
