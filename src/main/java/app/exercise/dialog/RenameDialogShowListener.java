/*
 * Wires the positive button of the local rename dialog after it is shown. The button is handed to
 * RenameExerciseClickListener with the same owner, field, exercise and dialog.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.model.ExerciseDraft;

/**
 * Callback of local exercise renaming dialog opening
 */
public final class RenameDialogShowListener implements DialogInterface.OnShowListener
{
    public final ExercisesLocalFragment owner;
    public final AlertDialog dialog;
    public final EditText input;
    public final ExerciseDraft exercise;

    public RenameDialogShowListener(ExercisesLocalFragment owner, AlertDialog dialog, EditText input, ExerciseDraft exercise)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
        this.exercise = exercise;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        // The button exists only once the dialog is shown. A listener set directly on it replaces
        // the default one that would close the dialog.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new RenameExerciseClickListener(owner, input, exercise, dialog));
    }
}
