/*
 * Download-button listener for one remote row: on click it casts the adapter's listener to
 * ExercisesRemoteFragment and asks it to check this exercise before downloading.
 */
package app.exercise.dialog;

import android.view.View;

import app.model.ExerciseProposal;

public class DownloadClickListener implements View.OnClickListener {

    public final RemoteExerciseAdapter adapter;

    public final ExerciseProposal exercise;

    public DownloadClickListener(RemoteExerciseAdapter adapter, ExerciseProposal exercise) {
        this.adapter = adapter;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        ((ExercisesRemoteFragment) adapter.listener).checkExerciseBeforeDownload(exercise);
    }
}
