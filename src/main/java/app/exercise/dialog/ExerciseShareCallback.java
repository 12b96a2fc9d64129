/*
 * Handles the result of a remote exercise request for the ExercisesRemoteFragment that started it,
 * closing its progress dialog only while that fragment is visible. On success it shares the
 * exported XML file from the cache directory, named from the exercise name. Any exception there is
 * reported to Crashlytics and answered with an export-error toast. On error it shows the message
 * as a toast and, for codes 1 and 2, posts a sync-failed event.
 */
package app.exercise.dialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lorvera.sharpmony.R;

import java.io.File;

import app.exercise.media.ExportFiles;
import app.model.ExerciseProposal;
import app.net.model.ApiCallback;
import app.text.StringUtils;

public class ExerciseShareCallback implements ApiCallback {
  public final ExercisesRemoteFragment fragment;
  public final ProgressDialog progressDialog;
  public final ExerciseProposal exercise;

  public ExerciseShareCallback(
      ExercisesRemoteFragment fragment, final ProgressDialog progressDialog, ExerciseProposal exercise) {
    this.fragment = fragment;
    this.progressDialog = progressDialog;
    this.exercise = exercise;
  }

  @Override
  public void onSuccess(Object result) {
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    try {
      String name = exercise.getName();
      Context context = fragment.context;
      // Only the path is built here, from getCacheDir() and toXmlFileName(name); nothing is
      // written.
      ExportFiles.shareFile(
          new File(context.getCacheDir(), ExportFiles.toXmlFileName(name)), context);

    } catch (Exception e) {
      FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
      StringBuilder builder = StringUtils.newBuilder("E/");
      if (StringUtils.logError(
              builder,
              ExercisesRemoteFragment.TAG,
              ": Error when sharing the exercise (cloud)",
              reporter,
              e)
          != null) {
        // The second log line is written only when logError returns a non-null value.
        Log.e(ExercisesRemoteFragment.TAG, e.getMessage());
      }
      ExercisesRemoteFragment.showToast(fragment, fragment.getString(R.string.err_export_exercise));
    }
  }

  @Override
  public void onError(int errorCode, String msg) {
    ExercisesRemoteFragment.showToast(fragment, msg);
    if (fragment.isVisible()) {
      progressDialog.dismiss();
    }
    // Codes 1 and 2 are the codes the fragment's list loading reports as authorization and
    // null-token errors.
    if (errorCode == 2 || errorCode == 1) {
      ExercisesRemoteFragment.postSyncFailedEvent(fragment);
    }
  }
}
