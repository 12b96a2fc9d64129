/*
 * Login screen. On start it clears stored login data when no user id is saved, and forwards
 * straight to MainActivity when an access token is already present. In all other cases it wires
 * the login, password-reset and signup links to their listeners. openMainActivity refreshes
 * pending work for students and fetches the figured-bass palette in the background when online. It
 * then starts MainActivity with any "url" extra and finishes this screen.
 */
package com.lorvera.sharpmony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import app.exercise.PaletteContext;
import app.exercise.PaletteCallback;
import app.exercise.ProposedExerciseManager;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.LoginClickListener;
import app.ui.handlers.LoginForgotPasswordListener;
import app.ui.handlers.SignupClickListener;
import app.util.AppUtils;

public class LoginActivity extends BaseActivity {
	public Toast toast;
	public String targetUrl;
	public EditText usernameField;
	public EditText passwordField;
	public Button loginButton;
    public static final int NONE = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        FirebaseInAppMessaging inAppMessaging = firebaseApp.get(FirebaseInAppMessaging.class);
        // In-app messages are suppressed while this screen is shown.
        inAppMessaging.setMessagesSuppressed(true);

        Context context = getBaseContext();
        // no user stored: reset login data
        if (AppUtils.getUserId(context) == 0) {
        	AppUtils.clearLoginPreferences(context);
        }
        
        String token = AppUtils.getAccessToken(context);
        if (token != null) {
            // The incoming "url" extra is kept so openMainActivity can forward it to MainActivity.
            targetUrl = getIntent().getStringExtra("url");
            openMainActivity();
        }

        // set support action bar at first, mainly after rotation
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.applyToolbarFont(toolbar, LoginActivity.this);

        usernameField = findViewById(R.id.edt_username);
        passwordField = findViewById(R.id.edt_password);
        loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new LoginClickListener(this));

        TextView resetPasswordLink = findViewById(R.id.link_password_reset);
        resetPasswordLink.setOnClickListener(new LoginForgotPasswordListener(this));

        // signup link
        TextView signupLink = findViewById(R.id.link_signup);
        signupLink.setOnClickListener(new SignupClickListener(this));

    }

    public final void openMainActivity() {
        // refresh pending work items for students
        if (AppUtils.isStudent(this)) ProposedExerciseManager.refreshPendingCount(this.getApplication());
        // when online and logged in, fetch the palette
        PaletteContext paletteContext = new PaletteContext(this.getApplication(), this);
        String token = AppUtils.getAccessToken(this);
        // Offline only skips the palette fetch; MainActivity is still opened.
        if (!AppUtils.isNetworkAvailable(paletteContext.context)) {
            Log.i(PaletteContext.TAG, "Offline, exiting...");
        } else if (token != null) {
            // The palette request is asynchronous and MainActivity starts without waiting for it.
            AppUtils.createApiService(null, paletteContext.context)
                    .getFiguredBassPalette("Bearer " + token)
                    .enqueue(new PaletteCallback(paletteContext));
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // pass target url to go if exists
        if (targetUrl != null)
            intent.putExtra("url", this.targetUrl);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }

    /**
     * With a null message only "Login Error" is logged and no toast is shown; the button is
     * re-enabled so the user can try again.
     */
    public final void onLoginError(String msg) {
        String logMsg = "Login Error";
        if (msg != null) {
            showToast(msg);
            logMsg += ": " + msg;
        }
       	Log.e("LoginActivity", logMsg);
        loginButton.setEnabled(true);
    }
    
    public void showToast(String msg) {
        // Any visible toast is cancelled first so only the latest message stays on screen.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this.getBaseContext(), msg, Toast.LENGTH_LONG);
        toast.show();        
    }
}
