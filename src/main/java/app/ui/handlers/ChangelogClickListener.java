/*
 * Click handler that opens the changelog page in an external viewer through an ACTION_VIEW intent.
 * When no app can handle the intent, a long toast shows the same address instead and replaces the
 * activity's current toast.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorvera.sharpmony.AboutActivity;
import com.lorvera.sharpmony.R;

public final class ChangelogClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public ChangelogClickListener(AboutActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.example/index.php?r=app%2Fchangelog")));
        } catch (ActivityNotFoundException e) {
            // err_open_url is used as a format string, and the address fills its placeholder.
            String message = String.format(activity.getString(R.string.err_open_url),
                    "https://app.example/index.php?r=app%2Fchangelog");
            // Replace any toast still on screen
            if (activity.toast != null) {
                // The new toast is stored back in activity.toast so that the next failure can
                // cancel it.
                activity.toast.cancel();
            }
            (activity.toast = Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_LONG)).show();
        }
    }
}
