/*
 * Validates the login form. If the device reports a network, it posts the credentials through the
 * API service with a LoginResponseCallback, which takes over the progress dialog. Field failures
 * and a missing network both go to activity.onLoginError: null when only field errors apply, and a
 * message when there is no connection.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppUtils;

import com.lorvera.sharpmony.LoginActivity;
import com.lorvera.sharpmony.R;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        Log.d("LoginActivity", "Login...");
        FirebaseCrashlytics.getInstance().log("I/LoginActivity: User Login...");
        String username = activity.usernameField.getText().toString();
        String password = activity.passwordField.getText().toString();
        // valid is set by the username check and can only be turned false by the password check.
        boolean valid;
        if (username.isEmpty()) {
            activity.usernameField.setError(activity.getString(R.string.msg_username_notvalid));
            valid = false;
        } else {
            activity.usernameField.setError(null);
            valid = true;
        }
        // Passwords of 6 or more characters pass. Example: "abcde" fails and "abcdef" passes. The
        // isEmpty test adds nothing beyond the length test.
        if (!password.isEmpty() && password.length() >= 6) {
            activity.passwordField.setError(null);
        } else {
            activity.passwordField.setError(activity.getString(R.string.msg_password_length));
            valid = false;
        }
        if (!valid) {
            activity.onLoginError(null);
        } else {
            // The button is disabled before the request, and LoginResponseCallback re-enables it
            // only on the success path.
            activity.loginButton.setEnabled(false);
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(activity.getString(R.string.msg_signup_process));
            progressDialog.show();
            // When AppUtils.isNetworkAvailable fails, no request is made and the dialog is dismissed at once.
            if (!AppUtils.isNetworkAvailable(activity.getBaseContext())) {
                // No connection available
                if (!activity.isDestroyed()) {
                    // The dialog is dismissed only while the activity still exists, the same guard
                    // the callback uses.
                    progressDialog.dismiss();
                }
                activity.onLoginError(activity.getString(R.string.err_no_internet));
            } else {
                // The username read here is also handed to the callback, which saves it under
                // pref_username on success.
                String user = activity.usernameField.getText().toString();
                String pass = activity.passwordField.getText().toString();
                AppUtils.createApiService(null, activity).login(user, pass).enqueue(new LoginResponseCallback(activity, progressDialog, user));
            }
        }
    }
}
