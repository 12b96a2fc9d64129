package app.exercise.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lorvera.sharpmony.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.exercise.ExerciseDeleteCallback;
import app.exercise.ExerciseTransfer;
import app.model.ExerciseProposal;
import app.util.AppUtils;

/**
 * Action for the dialog confirming the deletion of a remote exercise
 */
public final class CloudDeleteClickListener implements DialogInterface.OnClickListener
{
    public final ExercisesRemoteFragment owner;
    public final ExerciseProposal exercise;

    public CloudDeleteClickListener(ExercisesRemoteFragment owner, ExerciseProposal exercise)
    {
        this.owner = owner;
        this.exercise = exercise;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The progress dialog is shown before the request and handed, with the owner, to
        // CloudDeleteResultCallback. The user cannot cancel it.
        ProgressDialog progressDialog = new ProgressDialog(owner.context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(owner.getString(R.string.msg_exercise_deleting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ExerciseTransfer transfer = new ExerciseTransfer(owner.context, new CloudDeleteResultCallback(owner, progressDialog));
        try
        {
            String token = AppUtils.getAccessToken(owner.context);
            // No request is sent when isReady rejects the token. Otherwise the delete runs
            // asynchronously and reports through ExerciseDeleteCallback.
            if(transfer.isReady(token))
                AppUtils.createApiService(null, transfer.context)
                    .deleteExercise(exercise.getId(), "Bearer " + token)
                    .enqueue(new ExerciseDeleteCallback(transfer));
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().log("E/" + ExerciseTransfer.TAG + ": Error when removing exercise (cloud)");
            FirebaseCrashlytics.getInstance().recordException(e);
            // Log.e is skipped for a null message. Any exception from reading the token or
            // building the request reports code 3 through the same callback.
            if(e.getMessage() != null)
                Log.e(ExerciseTransfer.TAG, e.getMessage());
            transfer.callback.onError(3, transfer.context.getString(R.string.err_delete_exercise));
        }
    }
}
