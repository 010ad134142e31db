/*
 * Shows company and support contact details and turns taps on them into device actions. initViews
 * makes this activity the click listener for the two phone and two email text views and sets up
 * the toolbar with an up arrow. onClick reads the tapped view's current text and passes it to
 * dialNumber or sendEmail. Each of those builds an intent and starts it only when some installed
 * app can handle it.
 */
package com.nortedor.mmps.activities;

import kotlin.text.Regex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;

public final class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {
    private void sendEmail(String address) {
        // SENDTO with a mailto URI targets email apps, and the address is used exactly as
        // displayed.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:" + address));
        intent.putExtra("android.intent.extra.EMAIL", "");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        // resolveActivity returns null when no app can handle the intent; starting it anyway would
        // throw ActivityNotFoundException, so the tap does nothing instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void dialNumber(String number) {
        // Whitespace, dashes and parentheses are removed before dialing
        Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", new Regex("[\\s\\-()]").replace(number, ""), null));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tvCompanyContactNo)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvCompanyEmail)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSupportContactNo)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSupportEmail)).setOnClickListener(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TagLogger logger = TagLogger.of(ContactUsActivity.class);
        // Back navigation is wired to the toolbar after it has become the action bar.
        new ToolbarHelper().setupBackButton(this, toolbar, logger);
    }

    @Override
    public void onClick(View view) {
        // The text is read from the view at tap time, so the value currently shown is what gets
        // dialed or mailed.
        switch (view.getId()) {
            case R.id.tvCompanyContactNo:
                dialNumber(((TextView) findViewById(R.id.tvCompanyContactNo)).getText().toString());
                break;
            case R.id.tvCompanyEmail:
                sendEmail(((TextView) findViewById(R.id.tvCompanyEmail)).getText().toString());
                break;
            case R.id.tvSupportContactNo:
                dialNumber(((TextView) findViewById(R.id.tvSupportContactNo)).getText().toString());
                break;
            case R.id.tvSupportEmail:
                sendEmail(((TextView) findViewById(R.id.tvSupportEmail)).getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contactus);
        initViews();
    }
}
