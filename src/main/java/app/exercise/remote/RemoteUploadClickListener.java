package app.exercise.remote;

import android.content.DialogInterface;

import app.model.ProposedExercise;

/**
 * Listener that starts the upload task for a remote proposed exercise
 */
public final class RemoteUploadClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int w) {
        // Starts the upload for this exercise whichever button index is passed.
        fragment.new ExistenceCheckTask(exercise).execute(new Void[0]);
    }

    public RemoteUploadClickListener(RemoteExercisesFragment fragment, ProposedExercise exercise) {
        this.fragment = fragment;
        this.exercise = exercise;
    }

    public final RemoteExercisesFragment fragment;
    public final ProposedExercise exercise;
}
