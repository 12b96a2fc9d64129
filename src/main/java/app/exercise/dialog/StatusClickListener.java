/*
 * Sends a tap on an exercise's status view to ExercisesRemoteFragment.handleExerciseStatus, the
 * same call the popup's correction PDF item makes.
 */
package app.exercise.dialog;

import android.view.View;

import app.model.ExerciseProposal;

/**
 * Passes its exercise to handleExerciseStatus. adapter.listener must be an ExercisesRemoteFragment
 * or the cast throws.
 */
public class StatusClickListener implements View.OnClickListener {

    /**
     * Its listener field is read on every click, not at construction.
     */
    public final RemoteExerciseAdapter adapter;

    /**
     * Fixed at construction, so each row needs its own listener for its exercise.
     */
    public final ExerciseProposal exercise;

    public StatusClickListener(RemoteExerciseAdapter adapter, ExerciseProposal exercise) {
        this.adapter = adapter;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        ((ExercisesRemoteFragment) adapter.listener).handleExerciseStatus(exercise);
    }
}
