/*
 * Validates the exercise name typed into the save dialog before a rename starts. The trimmed name
 * must be non-empty, at most 255 characters, and made only of the allowed characters. A valid name
 * starts RenameExerciseTask with the exercise and the dialog. Any other name shows an error on the
 * input field and leaves the dialog open.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lorvera.sharpmony.R;

import app.model.Solution;

/**
 * Listener for the click event in the button to save an exercise: validates the entered name
 */
public final class ExerciseNameClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // Trimming happens before both checks, so "  Scale 1  " is checked as "Scale 1", which has
        // 7 characters and passes.
        String name = nameInput.getText().toString().trim();
        String error;
        if (name.length() == 0) {
            error = fragment.context.getString(R.string.msg_exercisename_invalid);
        } else if (name.length() <= 255) {
            // Letters (also accented), digits, parentheses, whitespace, hyphens and underscores
            if (name.matches("([0-9a-zA-Z\u00c0-\u00ff\u00f1\u00d1()\\s\\-_])+$")) {
                // The dialog is not dismissed here; it is handed to the task, and the click
                // returns so that no error is set.
                fragment.new RenameExerciseTask(exercise, name, dialog).execute();
                return;
            }
            // A name such as "Do#" reaches this line, because '#' is outside the allowed set.
            error = fragment.getString(R.string.msg_exercisename_invalid_char);
        } else {
            error = fragment.context.getString(R.string.msg_exercisename_toolong);
        }
        nameInput.setError(error);
    }

    public ExerciseNameClickListener(LocalExercisesFragment fragment, EditText nameInput, Solution exercise,
                              AlertDialog dialog) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.exercise = exercise;
        this.dialog = dialog;
    }

    public final LocalExercisesFragment fragment;
    public final EditText nameInput;
    public final Solution exercise;
    public final AlertDialog dialog;
}
