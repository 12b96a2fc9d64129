package app.exercise.remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.model.Solution;

/**
 * Sets the name validation listener on the positive button once the name dialog is shown
 */
public final class NameDialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Replacing the button's click listener after the dialog is shown keeps the dialog open when
     * validation fails, as the listener decides when to save.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -1 is the positive button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ExerciseNameClickListener(fragment, nameInput, exercise, dialog));
    }

    public NameDialogShowListener(LocalExercisesFragment fragment, AlertDialog dialog, EditText nameInput, Solution exercise) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.exercise = exercise;
    }

    public final LocalExercisesFragment fragment;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final Solution exercise;
}
