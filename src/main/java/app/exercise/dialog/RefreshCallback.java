/*
 * Handles a refresh request result. Success closes the progress dialog while the fragment is
 * visible, then calls loadExercises, which returns at once if the fragment has no view. Errors
 * show a toast, close the dialog and, for codes 1 and 2, post a sync-failed event.
 */
package app.exercise.dialog;

import android.app.ProgressDialog;

import app.net.model.ApiCallback;

public class RefreshCallback implements ApiCallback {
  public final ExercisesRemoteFragment fragment;
  public final ProgressDialog progressDialog;

  public RefreshCallback(ExercisesRemoteFragment fragment, final ProgressDialog progressDialog) {
    this.fragment = fragment;
    this.progressDialog = progressDialog;
  }

  @Override
  public void onSuccess(Object result) {
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    // The reload runs even when isVisible() is false.
    fragment.loadExercises();
  }

  @Override
  public void onError(int errorCode, String msg) {
    ExercisesRemoteFragment.showToast(fragment, msg);
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    if (errorCode == 2 || errorCode == 1) {
      ExercisesRemoteFragment.postSyncFailedEvent(fragment);
    }
  }
}
