/*
 * Binds a local ExerciseDraft to a dialog button. Pressing it calls
 * ExercisesLocalFragment.uploadExercise directly, with the boolean argument always false.
 */
package app.exercise.dialog;

import android.content.DialogInterface;

import app.model.ExerciseDraft;

/**
 * Dialog action that uploads a local exercise
 */
public final class UploadWithoutEditorListener implements DialogInterface.OnClickListener
{
    /**
     * Does the actual upload; the listener adds no logic of its own beyond choosing the flag.
     */
    public final ExercisesLocalFragment owner;
    public final ExerciseDraft exercise;

    public UploadWithoutEditorListener(ExercisesLocalFragment owner, ExerciseDraft exercise)
    {
        this.owner = owner;
        this.exercise = exercise;
    }

    /**
     * Starts an upload of the stored exercise with false as the flag. The clicked button is not
     * checked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.uploadExercise(this.exercise, false);
    }
}
