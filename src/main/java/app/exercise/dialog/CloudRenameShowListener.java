/*
 * Wires the positive button of the cloud rename dialog once the dialog is shown, so that
 * CloudRenameClickListener validates the name and sends the rename.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.model.ExerciseProposal;

/**
 * Callback of cloud exercise renaming dialog opening
 */
public final class CloudRenameShowListener implements DialogInterface.OnShowListener
{
    public final ExercisesRemoteFragment owner;
    public final AlertDialog dialog;
    public final EditText input;
    public final ExerciseProposal exercise;

    public CloudRenameShowListener(ExercisesRemoteFragment owner, AlertDialog dialog, EditText input, ExerciseProposal exercise)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
        this.exercise = exercise;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        // getButton returns the button only after the dialog is shown, which is why this runs in
        // onShow; replacing the button's click listener keeps the dialog open when validation
        // fails.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new CloudRenameClickListener(owner, input, dialog, exercise));
    }
}
