/*
 * Binds a ProposedExercise to a dialog button. Pressing it creates an ExistenceCheckTask, an inner
 * class bound to the given RemoteExercisesFragment, and executes it for that exercise.
 */
package app.exercise.remote;

import android.content.DialogInterface;

import app.model.ProposedExercise;

/**
 * Listener that starts the download task for a remote proposed exercise
 */
public final class RemoteDownloadClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Starts the download for this exercise whichever button index is passed.
        fragment.new ExistenceCheckTask(exercise).execute();
    }

    public RemoteDownloadClickListener(RemoteExercisesFragment fragment, ProposedExercise exercise) {
        this.fragment = fragment;
        this.exercise = exercise;
    }

    /**
     * Needed as the outer instance for the inner task class.
     */
    public final RemoteExercisesFragment fragment;
    public final ProposedExercise exercise;
}
