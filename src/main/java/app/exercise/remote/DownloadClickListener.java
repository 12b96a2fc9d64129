/*
 * Turns a tap on a remote exercise's download button into an ExistenceCheckTask for that exercise,
 * run on the RemoteExercisesFragment that hosts the adapter.
 */
package app.exercise.remote;

import android.view.View;

import app.model.ProposedExercise;

public class DownloadClickListener implements View.OnClickListener {

    public final RemoteExercisesAdapter adapter;
    public final ProposedExercise exercise;

    public DownloadClickListener(RemoteExercisesAdapter adapter, ProposedExercise exercise) {
        this.adapter = adapter;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        RemoteExercisesFragment fragment = (RemoteExercisesFragment) adapter.listener;
        // ExistenceCheckTask is an inner class, so it has to be created through the fragment
        // instance.
        fragment.new ExistenceCheckTask(exercise).execute();
    }
}
