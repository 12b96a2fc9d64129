package app.exercise.dialog;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.lorvera.sharpmony.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.exercise.ProposedExerciseExistsCallback;
import app.exercise.ProposedExerciseManager;
import app.model.ExerciseDraft;
import app.util.AppUtils;

/**
 * Allows to send a proposed exercise to the repository
 */
public class ProposeExerciseClickListener implements View.OnClickListener {
    public final ExerciseAdapter adapter;
    public final ExerciseDraft exercise;

    public ProposeExerciseClickListener(ExerciseAdapter adapter, ExerciseDraft exercise) {
        this.adapter = adapter;
        this.exercise = exercise;
    }

    /**
     * The adapter's host must be an ExercisesLocalFragment, or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ExercisesLocalFragment owner = (ExercisesLocalFragment) adapter.host;

        // An exercise with proposedId set is first looked up on the server as a proposed
        // exercise, and the response goes to ProposedExerciseExistsCallback. Any other exercise is
        // uploaded directly with false as the flag.
        if (exercise.proposedId != null) {
            ProgressDialog progressDialog = new ProgressDialog(owner.context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(owner.getString(R.string.msg_exercise_uploading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            ProposedExerciseManager manager = new ProposedExerciseManager(owner.context, new ExerciseUploadCallback(owner, exercise, progressDialog));
            try {
                String token = AppUtils.getAccessToken(owner.context);
                // No request is sent if isReadyToSync rejects the token.
                if (manager.isReadyToSync(token))
                    AppUtils.createApiService(null, manager.context)
                            .checkProposedExerciseExists(exercise.proposedId, "Bearer " + token)
                            .enqueue(new ProposedExerciseExistsCallback(manager));
            }
            catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("E/" + ProposedExerciseManager.TAG +
                        ": Error checking if the proposed exercise exists (remote)");
                FirebaseCrashlytics.getInstance().recordException(e);
                if (e.getMessage() != null)
                    Log.e(ProposedExerciseManager.TAG, e.getMessage());
                // Exceptions before the request is queued are reported through manager.listener with
                // code 3, which receives the progress dialog.
                manager.listener.onError(3, manager.context.getString(R.string.err_upload_exercise));
            }
        }
        else
            owner.uploadExercise(exercise, false);
    }
}
