/*
 * Dialog button listener that opens the fixed groups web page through a view intent. When no app
 * can handle the intent, it shows a toast that includes the address.
 */
package app.exercise.remote;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorvera.sharpmony.R;

/**
 * An OnClickListener implementation that opens the
 * groups web page.
 */
public class OpenGroupsUrlListener implements DialogInterface.OnClickListener {

    private static final String URL_GROUPS = "https://groups.example/index.php?r=group";

    public final LocalExercisesFragment fragment;

    public OpenGroupsUrlListener(LocalExercisesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_GROUPS));
            // If no installed app handles ACTION_VIEW for this address, startActivity throws
            // ActivityNotFoundException, which is caught below.
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fragment.showShortToast(String.format(fragment.getString(R.string.err_open_url), URL_GROUPS));
        }
    }
}
