package app.exercise.remote;

import android.app.ProgressDialog;
import android.content.Intent;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;

import app.model.ProposedExercise;
import app.net.model.ApiCallback;

/**
 * Callback that opens a cached proposed exercise in the editor as read-only
 */
public class OpenCachedExerciseCallback implements ApiCallback {

	/**
	 * Codes 1 and 2 also request a reload of the teacher list; other codes only show the message
	 * and close the progress dialog.
	 */
	@Override
	public void onError(int errorCode, String message) {
		fragment.showToast(message);
		dialog.dismiss();
		if(errorCode == 2 || errorCode == 1)
			fragment.postSyncFailedEvent();
	}

	@Override
	public void onSuccess(Object result) {
		// Opens the cached file as a proposed draft, always read-only, so the editor receives both
		// the cache flag and the read-only flag. Nothing opens once the screen is gone.
		if (!fragment.isAdded()) return;
		dialog.dismiss();

		Intent intent = new Intent(fragment.getActivity(), EditorActivity.class);
		intent.putExtra(fragment.getString(R.string.extra_exercise_name), exercise.getName());
		intent.putExtra(fragment.getString(R.string.extra_exercise_filename), fileName);
		intent.putExtra(fragment.getString(R.string.extra_exercise_fromcache), true);
		intent.putExtra(fragment.getString(R.string.extra_exercise_isproposed), true);
		intent.putExtra(fragment.getString(R.string.extra_exercise_isproposed_draft), true);
		intent.putExtra(fragment.getString(R.string.extra_exercise_blocked_voice), exercise.getBlockedVoice());
		intent.putExtra(fragment.getString(R.string.extra_exercise_statement), exercise.getStatement());
		intent.putExtra(fragment.getString(R.string.extra_exercise_readonly), true);

		fragment.startActivity(intent);
	}

	public OpenCachedExerciseCallback(TeacherExercisesFragment fragment, ProgressDialog dialog, ProposedExercise exercise, String fileName) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.exercise = exercise;
		this.fileName = fileName;
	}

	public final TeacherExercisesFragment fragment;
	public final ProgressDialog dialog;
	public final ProposedExercise exercise;
	public final String fileName;
}
