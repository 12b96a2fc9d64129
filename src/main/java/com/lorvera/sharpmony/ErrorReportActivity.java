/*
 * Hosts a navigation graph in nav_host_fragment and uses the toolbar as the action bar. The
 * toolbar's title and up arrow then follow the current destination. The up arrow is routed to the
 * back action.
 */
package com.lorvera.sharpmony;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.ui.handlers.BaseActivity;

public class ErrorReportActivity extends BaseActivity {

	public AppBarConfiguration appBarConfiguration;
	public NavController navController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_errorreport);

        Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
		// Built with no top-level destination ids.
		appBarConfiguration = new AppBarConfiguration.Builder().build();
		View hostView;
		// On API 28 and later, requireViewById throws by itself when the view is missing. Older
		// versions repeat that check by hand with the same exception type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			hostView = requireViewById(R.id.nav_host_fragment);
		} else {
			hostView = findViewById(R.id.nav_host_fragment);
			if (hostView == null) {
				throw new IllegalArgumentException("ID does not reference a View inside this Activity");
			}
		}
		NavController controller = Navigation.findNavController(hostView);
		// Fails fast if the host view has no NavController, instead of crashing later on a null
		// field.
		if (controller == null) {
			throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131296650");
		}
		navController = controller;
	    // inform the listener of the current destination, then register it
	    // so that it is called whenever a destination change occurs in the graph
		NavigationUI.setupActionBarWithNavController(this, controller, appBarConfiguration);
	}

	@Override
    public boolean onSupportNavigateUp() {
		// Up behaves exactly like back; returning true tells the framework the event was handled.
		onBackPressed();
        return true;
    }
	
}
