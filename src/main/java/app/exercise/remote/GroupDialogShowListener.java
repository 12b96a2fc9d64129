package app.exercise.remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import app.model.Solution;

/**
 * Sets the upload listener on the positive button once the exercise group dialog is shown
 */
public final class GroupDialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Set on show so the positive button exists and the upload listener replaces the default one.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -1 is the positive button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new UploadClickListener(fragment, dialog, exercise, groupSpinner));
    }

    public GroupDialogShowListener(LocalExercisesFragment fragment, AlertDialog dialog, Solution exercise, Spinner groupSpinner) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.exercise = exercise;
        this.groupSpinner = groupSpinner;
    }

    public final LocalExercisesFragment fragment;
    public final AlertDialog dialog;
    public final Solution exercise;
    public final Spinner groupSpinner;
}
