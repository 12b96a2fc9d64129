/*
 * Click handler that opens the sign-up web page with an ACTION_VIEW intent. When no app can handle
 * the intent, it falls back to the activity's showToast.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvera.sharpmony.LoginActivity;
import com.lorvera.sharpmony.R;

public final class SignupClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public SignupClickListener(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/index.php?r=site%2Fsignup")));
        } catch (ActivityNotFoundException e) {
            // err_open_url is used as a format string, and the sign-up address fills its
            // placeholder.
            activity.showToast(String.format(activity.getString(R.string.err_open_url),
                    "https://app.example/index.php?r=site%2Fsignup"));
        }
    }
}
