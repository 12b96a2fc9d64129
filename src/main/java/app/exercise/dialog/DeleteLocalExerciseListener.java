/*
 * Deletes a local exercise's file and its backup when the user confirms. The exercise is removed
 * from the view model only if the main file was deleted.
 */
package app.exercise.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.lorvera.sharpmony.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.exercise.media.ExportFiles;
import app.model.ExerciseDraft;

/**
 * Action for the dialog of confirmation of deletion of a local exercise
 */
public final class DeleteLocalExerciseListener implements DialogInterface.OnClickListener
{
    public final ExercisesLocalFragment owner;
    public final ExerciseDraft exercise;

    public DeleteLocalExerciseListener(ExercisesLocalFragment owner, ExerciseDraft exercise)
    {
        this.owner = owner;
        this.exercise = exercise;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Context context = owner.context;

        // Only the main file's result decides the outcome. The backup is removed either way and
        // its result is ignored.
        boolean deleted = ExportFiles.deleteFile(exercise.fileName, context);
        ExportFiles.deleteBackup(exercise.fileName, context);
        if(deleted)
        {
            FirebaseCrashlytics.getInstance().log("I/" + ExercisesLocalFragment.logTag +
                ": Deleting the exercise '" + exercise.name + "' (local)");
            // The view model is updated only on this branch, so a failed delete leaves the
            // exercise listed and the user sees a toast.
            owner.viewModel.deleteScore(exercise);
        }
        else
        {
            FirebaseCrashlytics.getInstance().log("E/" + ExercisesLocalFragment.logTag +
                ": Error when deleting the exercise '" + exercise.name + "' (local)");
            owner.showShortToast(owner.getString(R.string.err_delete_exercise));
        }
    }
}
