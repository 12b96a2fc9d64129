/*
 * Deletes a local proposed exercise once the user confirms the dialog. The main file and its
 * backup are both removed, but only the result of deleting the main file decides the outcome. If
 * that delete fails, the fragment shows an error toast. If it succeeds, the solution is also
 * removed through the fragment's view model, so the list no longer shows it.
 */
package app.exercise.remote;

import android.content.Context;
import android.content.DialogInterface;

import com.lorvera.sharpmony.R;

import app.model.Solution;
import app.exercise.media.ExportFiles;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Listener for the click event in the button to delete a local proposed exercise
 */
public final class DeleteLocalClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Context ctx = fragment.context;
		
		boolean deleted = ExportFiles.deleteFile(exercise.fileName, ctx);
		// The backup is deleted whether or not the main file was, and its result is ignored.
		ExportFiles.deleteBackup(exercise.fileName, ctx);
		
		if(!deleted) {
		    // The "E/" prefix marks an error entry in the crash log; the success branch logs with
		    // "I/" instead.
		    String msg = StringUtils.newBuilder("E/").append(LocalExercisesFragment.TAG)
                    .append(": Error when deleting the proposed exercise '").append(exercise.fileName)
                    .append("' (local)").toString();
			FirebaseCrashlytics.getInstance().log(msg);

			fragment.showShortToast(fragment.getString(R.string.err_delete_pexercise));
		} else {
			String msg = StringUtils.newBuilder("I/").append(LocalExercisesFragment.TAG)
                    .append(": Deleting the proposed exercise '").append(exercise.fileName)
                    .append("' (local)").toString();
			FirebaseCrashlytics.getInstance().log(msg);

			// The stored record is removed only after its file is gone, so a failed file delete
			// leaves the entry listed.
			fragment.viewModel.deleteSolution(exercise);
		}
	}

	public DeleteLocalClickListener(LocalExercisesFragment fragment, Solution exercise) {
		this.fragment = fragment;
		this.exercise = exercise;
	}

	public final LocalExercisesFragment fragment;
	public final Solution exercise;
}
