/*
 * Binds a remote exercise and a target file name to a dialog button. Pressing it calls
 * downloadExercise directly, without the pre-download check that CloudDownloadClickListener goes
 * through.
 */
package app.exercise.dialog;

import android.content.DialogInterface;

import app.model.ExerciseProposal;

/**
 * Dialog action that downloads a remote exercise under the given name
 */
public final class CloudReplaceClickListener implements DialogInterface.OnClickListener
{
    public final ExercisesRemoteFragment owner;
    public final ExerciseProposal exercise;
    /**
     * Chosen by whoever builds the listener and passed on unchanged; the listener never checks or
     * alters it.
     */
    public final String fileName;

    public CloudReplaceClickListener(ExercisesRemoteFragment owner, ExerciseProposal exercise, String fileName)
    {
        this.owner = owner;
        this.exercise = exercise;
        this.fileName = fileName;
    }

    /**
     * Downloads the stored remote exercise under the name fixed at construction. The clicked
     * button is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.downloadExercise(this.exercise, this.fileName);
    }
}
