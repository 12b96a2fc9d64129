/*
 * Reports the outcome of a remote exercise delete back to ExercisesRemoteFragment. Both outcomes
 * show a toast and close the progress dialog while the fragment is visible. Success then reloads
 * the list, and error codes 1 and 2 also go through the fragment's static postSyncFailedEvent.
 */
package app.exercise.dialog;

import android.app.ProgressDialog;

import com.lorvera.sharpmony.R;

import app.net.model.ApiCallback;

public class CloudDeleteResultCallback implements ApiCallback {
  /**
   * Used for toasts, its context, its visibility check and the reload, all through static or
   * public members.
   */
  public final ExercisesRemoteFragment fragment;
  public final ProgressDialog progressDialog;

  public CloudDeleteResultCallback(ExercisesRemoteFragment fragment, final ProgressDialog progressDialog) {
    this.fragment = fragment;
    this.progressDialog = progressDialog;
  }

  @Override
  public void onSuccess(Object result) {
    // Toast, dismiss, then reload, so the deleted exercise drops out of the list. On error, codes
    // 1 and 2 also post ExerciseSyncFailedEvent.
    ExercisesRemoteFragment.showToast(
        fragment, fragment.context.getString(R.string.msg_exercise_delete_ok));
    // While the fragment is not visible the dismiss is skipped, but the reload below still runs.
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    fragment.loadExercises();
  }

  @Override
  public void onError(int errorCode, String msg) {
    // The caller's message text is shown unchanged, before the code is checked.
    ExercisesRemoteFragment.showToast(fragment, msg);
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    if (errorCode == 2 || errorCode == 1) {
      ExercisesRemoteFragment.postSyncFailedEvent(fragment);
    }
  }
}
