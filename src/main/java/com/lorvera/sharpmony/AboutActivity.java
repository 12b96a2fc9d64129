/*
 * Sets up the about screen. After the layout and toolbar are in place, it fills the version line
 * from the package manager. It then wires the changelog text to ChangelogClickListener, which gets
 * this activity.
 */
package com.lorvera.sharpmony;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.ChangelogClickListener;

/**
 * Shows the app version and the changelog link, which ChangelogClickListener opens.
 */
public class AboutActivity extends BaseActivity {

    /** The toast ChangelogClickListener shows when no app can open the link. */
    public Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView versionTextView = findViewById(R.id.tv_version);
        try {
            // Flag 0 asks for no extra package data, since only versionName is read.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The versionName fills the format slot in the txt_version string.
            versionTextView.setText(String.format(getString(R.string.txt_version), packageInfo.versionName));
        } catch (Exception e) {
            // A failed lookup is only logged, and the version text keeps its layout value.
            // String.valueOf turns a null message into the text "null".
            Log.e("AboutActivity", String.valueOf(e.getMessage()));
        }

        TextView changelogTextView = findViewById(R.id.tv_changelog);
        changelogTextView.setOnClickListener(new ChangelogClickListener(this));
    }
}
