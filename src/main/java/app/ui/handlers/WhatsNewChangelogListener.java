/*
 * Opens the changelog web page with an ACTION_VIEW intent. When no app can handle it, it shows a
 * long error toast through the activity's shared toast field. That field is replaced each time, so
 * only the latest error toast is shown.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.WhatsNewActivity;

/**
 * Listener: "Changelog" link in the What's New activity. Opens the changelog
 * URL in the system browser, falling back to an error toast.
 */
public final class WhatsNewChangelogListener implements View.OnClickListener {

    public final WhatsNewActivity activity;

    public WhatsNewChangelogListener(WhatsNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String url = "https://music-school.example/index.php?r=app%2Fchangelog";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String message = String.format(activity.getString(R.string.err_open_url), url);
            // Cancelling the previous toast before showing a new one stops repeated taps from
            // stacking up messages.
            if (activity.toast != null) {
                activity.toast.cancel();
            }
            // The new toast is stored back on the activity so that the next failure can cancel it.
            activity.toast = Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_LONG);
            activity.toast.show();
        }
    }
}
