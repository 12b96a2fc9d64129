/*
 * Validates the name typed in the local rename dialog. If it passes, the owner's name check task
 * starts; otherwise an error shows on the field and the dialog stays open.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lorvera.sharpmony.R;

import app.model.ExerciseDraft;

/**
 * Button click callback in local exercise renaming dialog
 */
public final class RenameExerciseClickListener implements View.OnClickListener
{
    public final ExercisesLocalFragment owner;
    public final EditText input;
    public final ExerciseDraft exercise;
    public final AlertDialog dialog;

    public RenameExerciseClickListener(ExercisesLocalFragment owner, EditText input, ExerciseDraft exercise, AlertDialog dialog)
    {
        this.owner = owner;
        this.input = input;
        this.exercise = exercise;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // Whitespace is trimmed from both ends first, so a name of only spaces counts as empty.
        // The checks run in order, and only the first failing one sets the error.
        String name = input.getText().toString().trim();
        String errorString = null;
        if(name.length() == 0)              // name not empty
            errorString = owner.context.getString(R.string.msg_exercisename_invalid);
        else if(name.length() > 255)        // name length
            errorString = owner.context.getString(R.string.msg_exercisename_toolong);
        else if(!name.matches("([0-9a-zA-Z\u00c0-\u00ff\u00f1\u00d1()\\s\\-_])+$"))
            errorString = owner.getString(R.string.msg_exercisename_invalid_char);
        else
        {
            // ExerciseNameCheckTask is an inner class of the owner, hence owner.new. The dialog is
            // passed on to the task and is not dismissed here.
            owner.new ExerciseNameCheckTask(exercise, name, dialog).execute();
            return;
        }

        input.setError(errorString);
    }
}
