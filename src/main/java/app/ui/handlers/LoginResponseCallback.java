/*
 * Turns the login API response into either a stored session or an error message. On a successful
 * response with an access token, it writes the token, user id, username, profile and role to the
 * default shared preferences. It then re-enables the login button, sets RESULT_OK, opens the main
 * activity and finishes. Every other outcome, including a network failure, ends in
 * activity.onLoginError with a message chosen from the body's status or the HTTP code.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.net.model.UserSession;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.lorvera.sharpmony.LoginActivity;
import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginResponseCallback implements Callback<UserSession> {
    public final LoginActivity activity;
    public final ProgressDialog progressDialog;
    /**
     * username comes from the login form, not from the response, and is what gets saved under
     * pref_username.
     */
    public final String username;

    public LoginResponseCallback(LoginActivity activity, ProgressDialog progressDialog, String username) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.username = username;
    }
    @Override
    public void onResponse(Call<UserSession> call, Response<UserSession> response) {
        // Only the dismissal depends on the activity still existing; the rest of the method runs
        // either way.
        if (!activity.isDestroyed())
            progressDialog.dismiss(); // Hide progress dialog
        // Retrofit returns a null body for an unsuccessful response, and only the success branch
        // reads session.
        UserSession session = response.body();
        String message; // Collect the error message
        if (response.isSuccessful()) {
            // A successful response with no body counts as a failed login.
            if (session == null)
                message = activity.getString(R.string.err_login_failed);
            else if (session.getAccessToken() != null) { // Login OK
                // Save user data
                String accessToken = session.getAccessToken();
                // userId is boxed. When it is null, pref_userid is left holding whatever value it
                // had before.
                Integer userId = session.getUserId();
                Context context = activity.getBaseContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString(context.getString(R.string.pref_access_token), accessToken);
                if (userId != null)
                    editor.putInt(context.getString(R.string.pref_userid), userId);
                editor.putString(context.getString(R.string.pref_username), username);
                // Profile and role are written even when null; in Android SharedPreferences,
                // putString with a null value removes the key.
                editor.putString(context.getString(R.string.pref_userprofile), session.getProfile());
                editor.putString(context.getString(R.string.pref_userrole), session.getRole());
                // apply commits to memory at once and writes to disk in the background, so the
                // main activity already sees these values.
                editor.apply();
                Log.i("LoginActivity", "Login OK");
                // This undoes the disable done in LoginClickListener before the request was sent.
                activity.loginButton.setEnabled(true);
                activity.setResult(Activity.RESULT_OK);
                activity.openMainActivity();
                activity.finish();
                // Returning here skips the onLoginError call at the end.
                return;
            }
            else { // Login error
                // A body without a token is a rejected login, and its status picks the message.
                // Example: 20 gives the pending message, 30 gives the disabled one, and any other
                // value or a null status gives the invalid-login message.
                if (session.getStatus() != null) {
                    switch (session.getStatus()) {
                        case 20: // Pending user
                            message = activity.getString(R.string.msg_login_status_pending);
                            break;
                        case 30: // Disabled user
                            message = activity.getString(R.string.msg_login_status_disabled);
                            break;
                        default:
                            message = activity.getString(R.string.msg_login_invalid);
                            break;
                    }
                }
                else message = activity.getString(R.string.msg_login_invalid);
            }
        }
        else { // API error
            int status = response.code();
            // 503 maps to the maintenance message; any other error code, 401 included, gives the
            // generic login failure.
            if (status == HttpURLConnection.HTTP_UNAVAILABLE /*MAINTENANCE*/)
                message = activity.getString(R.string.err_maintenance_mode);
            else
                message = activity.getString(R.string.err_login_failed);
        }
        // Every path that does not return earlier reaches here with message set.
        activity.onLoginError(message);
    }
    @Override
    public void onFailure(Call<UserSession> call, Throwable t) {
        // Network or parse failure: logged through FirebaseCrashlytics.getInstance(), then reported as a generic login
        // failure.
        FirebaseCrashlytics.getInstance().log("E/LoginActivity: Login Failed");
        FirebaseCrashlytics.getInstance().recordException(t);
        // Same guard as in onResponse: the dialog is dismissed only while the activity exists.
        if (!activity.isDestroyed())
            progressDialog.dismiss(); // Hide progress dialog
        activity.onLoginError(activity.getString(R.string.err_login_failed));
    }
}
