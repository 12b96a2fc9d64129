/*
 * Handles the dialog's download button by opening the download page with an ACTION_VIEW intent.
 */
package app.ui.handlers;

import com.lorvera.sharpmony.MainActivity;
import com.lorvera.sharpmony.R;

/**
 * Listener: "Download" button of a dialog. Opens the download page in the
 * system browser, or shows an error message.
 */
public final class MainDownloadDialogListener
        implements android.content.DialogInterface.OnClickListener {

    public final MainActivity activity;

    public MainDownloadDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        final String url = "https://music-school.example/index.php?r=download";
        android.content.Intent intent =
                new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(android.net.Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            activity.showToast(String.format(activity.getString(R.string.err_open_url), url));
        }
    }
}
