/*
 * Uploads a local proposed exercise to the chosen group when the group dialog's button is pressed.
 * It closes the dialog and copies the selected spinner id into the exercise's group id. Unless an
 * upload is already running, it sets the shared uploading flag of LocalExercisesFragment and shows
 * a non-cancellable progress dialog. It builds a ProposedExerciseManager around an
 * UploadResultCallback. When the token is ready, it checks that the MusicXML file is present,
 * restoring it from backup if needed, then queues a multipart request. The response goes through
 * ProposedExerciseUploadCallback. Missing files and exceptions are both reported as error code 7.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.lorvera.sharpmony.R;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

import app.exercise.ProposedExerciseManager;
import app.exercise.ProposedExerciseUploadCallback;
import app.exercise.media.ExportFiles;
import app.model.Solution;
import app.util.AppUtils;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Listener for the click event in the button to upload a proposed exercise
 * (in the exercise group dialog)
 */
public final class UploadClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // The group dialog closes even when another upload is running, so that click does nothing
        // else.
        dialog.dismiss();
        // The adapter's item id is the category id, so a group with id 12 stores 12 here; the cast
        // to int keeps the group id an int.
        exercise.groupId = (int) groupSpinner.getSelectedItemId();
        // Only one upload at a time
        if (!LocalExercisesFragment.uploading.get()) {
            // The flag is set before any work starts; this method never clears it.
            LocalExercisesFragment.uploading.set(true);
            ProgressDialog progress = new ProgressDialog(fragment.context);
            progress.setIndeterminate(true);
            progress.setMessage(fragment.getString(R.string.msg_pexercise_uploading));
            progress.setCancelable(false);
            progress.show();
            Context context = fragment.context;
            UploadResultCallback callback = new UploadResultCallback(fragment, exercise, progress);
            ProposedExerciseManager manager = new ProposedExerciseManager(context, callback);
            try {
                // The request is sent only when the token passes isReadyToSync; otherwise nothing is
                // sent from here.
                String token = AppUtils.getAccessToken(context);
                if (manager.isReadyToSync(token)) {
                    File file = new File(manager.context.getFilesDir(), exercise.fileName);
                    // restoreBackup runs only when the file is missing, because of short-circuit
                    // evaluation; the upload is abandoned only if the restore also fails.
                    if (!file.exists() && !ExportFiles.restoreBackup(exercise.fileName, manager.context)) {
                        // The failure is reported before logging and returning, so the progress
                        // dialog's owner learns of it at once.
                        callback.onError(7, manager.context.getString(R.string.err_upload_pexercise));
                        String tag = ProposedExerciseManager.TAG;
                        Log.e(tag, "MusicXML backup file not found");
                        FirebaseCrashlytics.getInstance().log("E/" + tag + ": MusicXML backup file not found");
                        return;
                    }
                    // The file part is named "file" and keeps the exercise's own file name.
                    RequestBody fileBody = RequestBody.create(file, MediaType.parse("text/*"));
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", exercise.fileName, fileBody);
                    RequestBody nameBody = RequestBody.create(exercise.name, MediaType.parse("text/plain"));
                    RequestBody statementBody = RequestBody.create(exercise.statement, MediaType.parse("text/plain"));
                    // Numeric fields go as plain-text parts; for example, groupId 12 is sent as
                    // "12".
                    RequestBody groupBody = RequestBody.create(String.valueOf(exercise.groupId), MediaType.parse("text/plain"));
                    RequestBody blockedVoiceBody = RequestBody.create(String.valueOf(exercise.blockedVoice), MediaType.parse("text/plain"));
                    // The fbEditable flag is sent as the level part.
                    RequestBody levelBody = RequestBody.create(String.valueOf(exercise.fbEditable), MediaType.parse("text/plain"));
                    AppUtils.createApiService(null, manager.context)
                            .createProposedExercise(filePart, nameBody, statementBody, groupBody, blockedVoiceBody,
                                    levelBody, "Bearer " + token)
                            .enqueue(new ProposedExerciseUploadCallback(manager));
                }
            } catch (Exception e) {
                FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
                StringBuilder builder = StringUtils.newBuilder("E/");
                String tag = ProposedExerciseManager.TAG;
                if (StringUtils.logError(builder, tag, ": Error when uploading the proposed exercise", logger, e) != null) {
                    Log.e(tag, e.getMessage());
                }
                // An exception gets the same code 7 and message as a missing file, so callers
                // cannot tell the two apart.
                manager.listener.onError(7, manager.context.getString(R.string.err_upload_pexercise));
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
