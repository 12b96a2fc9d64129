/*
 * Binds a ProposedExercise and a file name to a dialog button. On press it passes both straight to
 * RemoteExercisesFragment.downloadExercise, without the existence check that
 * RemoteDownloadClickListener starts.
 */
package app.exercise.remote;

import android.content.DialogInterface;

import app.model.ProposedExercise;

/**
 * Listener for the click event in the button to do some action over a proposed exercise
 */
public final class ReplaceLocalClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // fileName names the local copy; the button index is ignored.
        fragment.downloadExercise(exercise, fileName);
    }

    public ReplaceLocalClickListener(RemoteExercisesFragment fragment, ProposedExercise exercise, String fileName) {
        this.fragment = fragment;
        this.exercise = exercise;
        this.fileName = fileName;
    }

    public final RemoteExercisesFragment fragment;
    public final ProposedExercise exercise;
    /**
     * Chosen by whoever builds the listener and passed on unchanged.
     */
    public final String fileName;
}
