/*
 * Shows the installed version and a changelog text in a window as wide as the screen and as tall
 * as its content. Taps on the changelog go to WhatsNewChangelogListener.
 */
package com.lorvera.sharpmony;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.WhatsNewChangelogListener;

public class WhatsNewActivity extends BaseActivity {

	public Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_whatsnew);

		// Set after setContentView: full width, height fitted to the content.
		getWindow().setLayout (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// get views
		TextView versionTextView = findViewById(R.id.tv_version);
		TextView changelogTextView = findViewById(R.id.tv_changelog);
		
		// set the version value from the package info		
		try {
			// txt_version needs one placeholder for versionName. If the lookup fails, the error is
			// logged and the version view keeps its text from the layout.
			PackageInfo packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
		    versionTextView.setText(String.format(getResources().getString(R.string.txt_version), packageInfo.versionName));
		} catch (Exception e) {
			Log.e("AboutActivity", e.getMessage());
		}
		
		// click handler of the changelog text
		changelogTextView.setOnClickListener( new WhatsNewChangelogListener( WhatsNewActivity.this ) );
	}
}
