/*
 * Wires the login label so that a click logs the user out; the listener holds only the
 * MainActivity reference it was built with.
 */
package app.ui.handlers;

import com.lorvera.sharpmony.MainActivity;

/**
 * Listener: login label. Logs the user out.
 */
public final class MainLogoutListener implements android.view.View.OnClickListener {

    public final MainActivity activity;

    public MainLogoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        // Delegates entirely to the activity; this listener keeps no state of its own.
        activity.logout();
    }
}
