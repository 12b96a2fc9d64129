package app.ui.handlers;

import com.lorvera.sharpmony.MainActivity;

/**
 * Listener: refresh button.
 */
public final class MainRefreshListener implements android.view.View.OnClickListener {

    public final MainActivity activity;

    public MainRefreshListener(MainActivity ma) {
        this.activity = ma;
    }

    @Override
    public void onClick(android.view.View v) {
        // Delegates entirely to the activity; this listener keeps no state of its own.
        activity.logout();
    }
}
