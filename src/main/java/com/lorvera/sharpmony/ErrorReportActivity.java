package com.lorvera.sharpmony;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import b.t.e_2;

import app.ui.handlers.BaseActivity;

public class ErrorReportActivity extends BaseActivity {

	public b.t.v.c_2 appBarConfiguration;
	public NavController navController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_errorreport);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		A(toolbar);
		if (v() != null) {
			v().m(true);
			v().n(true);
		}
		
		b.t.v.c_2.b_2 builder = new b.t.v.c_2.b_2();
		appBarConfiguration = new b.t.v.c_2(builder.a, null, null, null);
		View hostView;
		// requireViewById throws by itself on P and newer. On older versions the manual null check
		// gives the same failure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			hostView = requireViewById(R.id.nav_host_fragment);
		} else {
			hostView = findViewById(R.id.nav_host_fragment);
			if (hostView == null) {
				throw new IllegalArgumentException("ID does not reference a View inside this Activity");
			}
		}
		// Fails immediately when no controller is attached to the host view, so navController is
		// never left null.
		NavController controller = b.o.a_2.b(hostView);
		if (controller == null) {
			throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131296650");
		}
		navController = controller;
	    // inform the listener of the current destination, then register it
	    // so that it is called whenever a destination change occurs in the graph
		b.t.v.a_2 listener = new b.t.v.b_2(this, appBarConfiguration);
		if (!controller.h.isEmpty()) {
			e_2 entry = controller.h.peekLast();
			listener.a(controller, entry.k, entry.l);
		}
		controller.l.add(listener);
	}

	@Override
    public boolean z() {
		// Delegates to back handling and always reports true.
		onBackPressed();
        return true;
    }
	
}
