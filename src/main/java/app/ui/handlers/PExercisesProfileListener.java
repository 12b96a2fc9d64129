/*
 * Opens the contact dialog from the exercises screen so the user can edit their profile. It does
 * the same as the main screen's change-profile button.
 */
package app.ui.handlers;

import android.view.View;

import app.exercise.dialog.ContactDialogFragment;

import com.lorvera.sharpmony.PExercisesActivity;

/**
 * This listener shows the ContactDialogFragment in order to allow editing the
 * user profile.
 */
public final class PExercisesProfileListener implements View.OnClickListener {

    public final PExercisesActivity activity;

    public PExercisesProfileListener(PExercisesActivity pExercisesActivity) {
        this.activity = pExercisesActivity;
    }

    @Override
    public void onClick(View view) {
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        ContactDialogFragment newFragment = ContactDialogFragment.newInstance();
        // This tag matches the one used by MainChangeProfileListener.
        newFragment.show(fm, "fragment_change_profile");
    }
}
