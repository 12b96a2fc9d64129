/*
 * Handles the reply to a correction PDF request for ExercisesRemoteFragment. On success the
 * returned path is opened with ExportFiles.openPdf and the list is reloaded; any exception there
 * is logged and turned into a fixed error toast. On error the caller's message is shown, and codes
 * 1 and 2 also post the sync-failed event. Both paths close the progress dialog only while the
 * fragment is visible.
 */
package app.exercise.dialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.ProgressDialog;
import android.util.Log;

import com.lorvera.sharpmony.R;

import app.exercise.media.ExportFiles;
import app.net.model.ApiCallback;
import app.text.StringUtils;

/**
 * Handles the result of the correction PDF request and reloads the list once the file is opened.
 */
public class OpenPdfCallback implements ApiCallback {
  public final ExercisesRemoteFragment fragment;
  public final ProgressDialog progressDialog;

  public OpenPdfCallback(ExercisesRemoteFragment fragment, final ProgressDialog progressDialog) {
    this.fragment = fragment;
    this.progressDialog = progressDialog;
  }

  @Override
  public void onSuccess(Object result) {
    try {
      // The result must be a String; any other type throws ClassCastException, which is caught
      // below like any other failure.
      ExportFiles.openPdf((String) result, fragment.context);
      // Reached only when openPdf returns without throwing, so a failed open leaves the list as it
      // was.
      this.fragment.loadExercises();
    } catch (Exception e) {
      FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
      StringBuilder builder = StringUtils.newBuilder("E/");
      // The extra Logcat line is written only when logError returns a non-null value.
      if (StringUtils.logError(
              builder,
              ExercisesRemoteFragment.TAG,
              ": Error opening the revision PDF file",
              reporter,
              e)
          != null) {
        Log.e(ExercisesRemoteFragment.TAG, e.getMessage());
      }
      // The user sees a fixed resource string, not the exception text.
      ExercisesRemoteFragment.showToast(fragment, fragment.getString(R.string.err_open_correction_pdf));
    }
    // Placed after the try, so the dialog closes on success and on failure.
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onError(int errorCode, String msg) {
    ExercisesRemoteFragment.showToast(fragment, msg);
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    // Same rule as in CloudDeleteResultCallback: only these two codes post the event, and every
    // other code ends with the toast.
    if (errorCode == 2 || errorCode == 1) {
      ExercisesRemoteFragment.postSyncFailedEvent(fragment);
    }
  }
}
