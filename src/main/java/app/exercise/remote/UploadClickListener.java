package app.exercise.remote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.lorvera.sharpmony.R;

import g.d0;
import g.e0;
import g.l0;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.exercise.ProposedExerciseManager;
import app.exercise.UploadResponseCallback;
import app.exercise.media.ExportFiles;
import app.model.Solution;
import app.util.AppUtils;
import app.text.TextUtils2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Listener for the click event in the button to upload a proposed exercise
 * (in the exercise group dialog)
 */
public final class UploadClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        LocalExercisesFragment f = fragment;
        AlertDialog dialog = this.dialog;
        Solution exercise = this.exercise;
        Spinner spinner = groupSpinner;

        // The group dialog closes before any check, so a refused upload does not reopen it.
        dialog.dismiss();
        // The selected item id is the category id from ExerciseGroupSpinnerAdapter, used as the
        // group id.
        exercise.authorId = (int) spinner.getSelectedItemId();
        AtomicBoolean uploading = LocalExercisesFragment.isUploading;
        // Only one upload at a time
        if (!uploading.get()) {
            uploading.set(true);
            // The progress dialog cannot be cancelled; it is passed to the callback that handles
            // the request outcome.
            ProgressDialog progress = new ProgressDialog(f.context);
            progress.setIndeterminate(true);
            progress.setMessage(f.D(R.string.msg_pexercise_uploading));
            progress.setCancelable(false);
            progress.show();
            Context context = f.context;
            UploadExerciseCallback callback = new UploadExerciseCallback(f, exercise, progress);
            ProposedExerciseManager manager = new ProposedExerciseManager(context, callback);
            try {
                // The request is sent only when the token passes checkToken; otherwise nothing is
                // sent from here.
                String token = AppUtils.getAccessToken(context);
                if (manager.checkToken(token)) {
                    File file = new File(manager.context.getFilesDir(), exercise.name);
                    // A missing file is restored from its backup first; the request fails with
                    // code 7 only when both are unavailable.
                    if (!file.exists() && !ExportFiles.restoreBackup(exercise.name, manager.context)) {
                        callback.onError(7, manager.context.getString(R.string.err_upload_pexercise));
                        String tag = ProposedExerciseManager.TAG;
                        Log.e(tag, "MusicXML backup file not found");
                        FirebaseCrashlytics.getInstance().log("E/" + tag + ": MusicXML backup file not found");
                        return;
                    }
                    // The file goes as the multipart part "file"; the other fields are sent as
                    // plain text.
                    l0 fileBody = l0.c(file, d0.c("text/*"));
                    e0.c_2 filePart = e0.c_2.a("file", exercise.name, fileBody);
                    l0 nameBody = l0.d(exercise.description, d0.c("text/plain"));
                    l0 statementBody = l0.d(exercise.statement, d0.c("text/plain"));
                    // Numeric fields are sent as decimal strings, e.g. group 12 as "12".
                    l0 groupBody = l0.d(String.valueOf(exercise.authorId), d0.c("text/plain"));
                    l0 blockedVoiceBody = l0.d(String.valueOf(exercise.status), d0.c("text/plain"));
                    l0 levelBody = l0.d(String.valueOf(exercise.createdAt), d0.c("text/plain"));
                    // The token goes in a Bearer authorization header.
                    AppUtils.createApiService(null, manager.context)
                            .uploadProposedExercise(filePart, nameBody, statementBody, groupBody, levelBody,
                                    blockedVoiceBody, "Bearer " + token)
                            .t0(new UploadResponseCallback(manager));
                }
            } catch (Exception e) {
                FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
                StringBuilder builder = TextUtils2.newBuilder("E/");
                String tag = ProposedExerciseManager.TAG;
                if (TextUtils2.logError(builder, tag, ": Error when uploading the proposed exercise", logger, e) != null) {
                    Log.e(tag, e.getMessage());
                }
                // Any exception is reported through the same callback with code 7, so the progress
                // dialog and flag follow the error path.
                manager.callback.onError(7, manager.context.getString(R.string.err_upload_pexercise));
            }
        }
    }

    public UploadClickListener(LocalExercisesFragment fragment, AlertDialog dialog, Solution exercise, Spinner groupSpinner) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.exercise = exercise;
        this.groupSpinner = groupSpinner;
    }

    public final LocalExercisesFragment fragment;
    public final AlertDialog dialog;
    public final Solution exercise;
    public final Spinner groupSpinner;
}
