package com.nortedor.mmps.activities;

import kotlin.text.Regex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.utilities.TagLogger;
import com.nortedor.mmps.utilities.ToolbarHelper;

public final class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {
    private final void sendEmail(String address) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:" + address));
        intent.putExtra("android.intent.extra.EMAIL", "");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private final void dialNumber(String number) {
        // Whitespace, dashes and parentheses are removed before dialing
        Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", new Regex("[\\s\\-()]").replace(number, ""), null));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private final void initViews() {
        View toolbarView = findViewById(R.id.toolbar);
        Toolbar toolbar = (Toolbar) toolbarView;
        ((TextView) findViewById(R.id.tvCompanyContactNo)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvCompanyEmail)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSupportContactNo)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSupportEmail)).setOnClickListener(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            ActionBar supportBar = getSupportActionBar();
            supportBar.setDisplayHomeAsUpEnabled(true);
        }
        TagLogger logger = TagLogger.of(ContactUsActivity.class);
        new ToolbarHelper().setupBackButton(this, toolbar, logger);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCompanyContactNo:
                View companyContactView = findViewById(R.id.tvCompanyContactNo);
                dialNumber(((TextView) companyContactView).getText().toString());
                return;
            case R.id.tvCompanyEmail:
                View companyEmailView = findViewById(R.id.tvCompanyEmail);
                sendEmail(((TextView) companyEmailView).getText().toString());
                return;
            default:
                switch (view.getId()) {
                    case R.id.tvSupportContactNo:
                        View supportContactView = findViewById(R.id.tvSupportContactNo);
                        dialNumber(((TextView) supportContactView).getText().toString());
                        return;
                    case R.id.tvSupportEmail:
                        View supportEmailView = findViewById(R.id.tvSupportEmail);
                        sendEmail(((TextView) supportEmailView).getText().toString());
                        return;
                    default:
                        return;
                }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contactus);
        initViews();
    }
}
