package app.exercise.remote;

import android.content.DialogInterface;

import app.model.ProposedExercise;

/**
 * Listener for the click event in the button to do some action over a proposed exercise
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int w) {
        // The label names the action; the button index is ignored.
        fragment.downloadExercise(exercise, label);
    }

    public ActionClickListener(RemoteExercisesFragment fragment, ProposedExercise exercise, String label) {
        this.fragment = fragment;
        this.exercise = exercise;
        this.label = label;
    }

    public final RemoteExercisesFragment fragment;
    public final ProposedExercise exercise;
    public final String label;
}
