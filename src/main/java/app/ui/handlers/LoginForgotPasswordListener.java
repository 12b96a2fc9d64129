/*
 * Opens the password-reset web page in whichever app handles an ACTION_VIEW intent for the URL. If
 * the device has no such app, it shows a toast on the login activity instead.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvera.sharpmony.LoginActivity;
import com.lorvera.sharpmony.R;

/**
 * Listener: "Forgot Password?" link. Opens the password-reset URL in the
 * system browser, falling back to an error message.
 */
public final class LoginForgotPasswordListener implements View.OnClickListener {

    public final LoginActivity activity;

    public LoginForgotPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String url = "https://music-school.example/index.php?r=site%2Frequest-password-reset";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // err_open_url is used as a format string with the URL as its single argument, so the
            // message names the page that could not be opened.
            activity.showToast(String.format(activity.getString(R.string.err_open_url), url));
        }
    }
}
