package app.exercise.dialog;

import android.content.DialogInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.model.ExerciseDraft;

/**
 * Action for the dialog of confirmation for uploading an exercise
 */
public final class UploadExerciseListener implements DialogInterface.OnClickListener
{
    public final ExercisesLocalFragment owner;
    public final ExerciseDraft exercise;
    public final Integer remoteId;
    public final boolean withEditor;

    public UploadExerciseListener(ExercisesLocalFragment owner, ExerciseDraft exercise, Integer remoteId, boolean withEditor)
    {
        this.owner = owner;
        this.exercise = exercise;
        this.remoteId = remoteId;
        this.withEditor = withEditor;
    }

    /**
     * Any button wired to this listener starts the same upload, because the clicked button is
     * ignored. The upload uses the stored remote id and editor flag, and the exercise is logged
     * before it starts.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        FirebaseCrashlytics.getInstance().log("I/" + ExercisesLocalFragment.logTag +
            ": Uploading the exercise '" + exercise.name + "' (local)");
        owner.startUpload(exercise, remoteId, withEditor);
    }
}
