/*
 * Deletes a proposed exercise from the server once the user confirms. A non-cancellable progress
 * dialog is shown first. A ProposedExerciseManager is then built around a
 * RemoteDeleteResultCallback that owns the progress dialog. If the access token passes the
 * manager's check, a delete request is queued asynchronously, with the exercise id and a bearer
 * header, and its response goes through ProposedExerciseDeleteCallback to the manager. Any
 * exception on the way is logged and reported as error code 3 through the manager's listener.
 */
package app.exercise.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lorvera.sharpmony.R;

import app.exercise.ProposedExerciseDeleteCallback;
import app.exercise.ProposedExerciseManager;
import app.model.ProposedExercise;
import app.util.AppUtils;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Listener for the click event in the button to delete a remote proposed exercise
 */
public final class RemoteDeleteClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The progress dialog is shown before the request and cannot be cancelled;
        // RemoteDeleteResultCallback receives it.
        ProgressDialog progress = new ProgressDialog(fragment.context);
        progress.setIndeterminate(true);
        progress.setMessage(fragment.getString(R.string.msg_pexercise_deleting));
        progress.setCancelable(false);
        progress.show();
        Context context = fragment.context;
        ProposedExerciseManager manager = new ProposedExerciseManager(context, new RemoteDeleteResultCallback(fragment, progress));
        try {
            // The token is read each time the button is clicked rather than kept, so the current
            // stored token is used.
            String token = AppUtils.getAccessToken(context);
            // Nothing is sent when the token fails isReadyToSync.
            if (manager.isReadyToSync(token)) {
                // enqueue returns at once; the result arrives later on the callback, not in this
                // method.
                AppUtils.createApiService(null, manager.context).deleteProposedExercise(exercise.getId(), "Bearer " + token)
                        .enqueue(new ProposedExerciseDeleteCallback(manager));
            }
        } catch (Exception e) {
            FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
            StringBuilder builder = StringUtils.newBuilder("E/");
            String tag = ProposedExerciseManager.TAG;
            // The message always goes to the crash log through logError; Log.e runs only when
            // logError returns non-null.
            if (StringUtils.logError(builder, tag, ": Error when removing proposed exercise (remote)", logger, e) != null) {
                Log.e(tag, e.getMessage());
            }
            // Errors are reported through the manager's listener, so the result callback still
            // receives the failure.
            manager.listener.onError(3, manager.context.getString(R.string.err_delete_pexercise));
        }
    }

    public RemoteDeleteClickListener(TeacherExercisesFragment fragment, ProposedExercise exercise) {
        this.fragment = fragment;
        this.exercise = exercise;
    }

    public final TeacherExercisesFragment fragment;
    public final ProposedExercise exercise;
}
