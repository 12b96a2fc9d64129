/*
 * Opens the contact dialog, used for changing the profile, on top of the main activity.
 */
package app.ui.handlers;

import com.lorvera.sharpmony.MainActivity;

/**
 * Listener: toolbar "change profile" button.
 */
public final class MainChangeProfileListener implements android.view.View.OnClickListener {

    public final MainActivity activity;

    public MainChangeProfileListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        app.exercise.dialog.ContactDialogFragment newFragment
                = app.exercise.dialog.ContactDialogFragment.newInstance();
        // PExercisesProfileListener uses the same fragment tag, so both screens show the same
        // dialog.
        newFragment.show(fm, "fragment_change_profile");
    }
}
