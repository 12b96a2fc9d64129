/*
 * Binds one remote exercise to a dialog button. Pressing the button hands that exercise to
 * ExercisesRemoteFragment's pre-download check rather than downloading it directly.
 */
package app.exercise.dialog;

import android.content.DialogInterface;

import app.model.ExerciseProposal;

/**
 * Dialog action that checks a remote exercise before downloading it
 */
public final class CloudDownloadClickListener implements DialogInterface.OnClickListener
{
    /**
     * Both references are fixed at construction, so each dialog that offers a download needs its
     * own listener for its exercise.
     */
    public final ExercisesRemoteFragment owner;
    public final ExerciseProposal exercise;

    public CloudDownloadClickListener(ExercisesRemoteFragment owner, ExerciseProposal exercise)
    {
        this.owner = owner;
        this.exercise = exercise;
    }

    /**
     * Runs the pre-download check for the stored exercise. The clicked button index is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.checkExerciseBeforeDownload(this.exercise);
    }
}
