package app.exercise.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lorvera.sharpmony.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.exercise.ExerciseRenameCallback;
import app.exercise.ExerciseTransfer;
import app.model.ExerciseProposal;
import app.util.AppUtils;

/**
 * Button click callback in cloud exercise renaming dialog
 */
public final class CloudRenameClickListener implements View.OnClickListener
{
    public final ExercisesRemoteFragment owner;
    public final EditText input;
    public final AlertDialog dialog;
    public final ExerciseProposal exercise;

    public CloudRenameClickListener(ExercisesRemoteFragment owner, EditText input, AlertDialog dialog, ExerciseProposal exercise)
    {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
        this.exercise = exercise;
    }

    @Override
    public final void onClick(View view)
    {
        // Same trim and checks as the local rename. An invalid name sets an error on the field and
        // keeps the dialog open.
        String name = input.getText().toString().trim();
        String errorString = null;
        if(name.length() == 0)          // name not empty
            errorString = owner.context.getString(R.string.msg_exercisename_invalid);
        else if(name.length() > 255)    // name length
            errorString = owner.context.getString(R.string.msg_exercisename_toolong);
        else if(!name.matches("([0-9a-zA-Z\u00c0-\u00ff\u00f1\u00d1()\\s\\-_])+$"))
            errorString = owner.context.getString(R.string.msg_exercisename_invalid_char);
        else
        {
            // The rename dialog is dismissed only when owner.isVisible() is true, but the request is sent
            // either way.
            if(owner.isVisible())
                dialog.dismiss();   // dismiss renaming dialog

            // The progress dialog is shown before the request and handed to RefreshCallback. The
            // user cannot cancel it.
            ProgressDialog progressDialog = new ProgressDialog(owner.context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(owner.getString(R.string.msg_exercise_renaming));
            progressDialog.setCancelable(false);
            progressDialog.show();

            ExerciseTransfer transfer = new ExerciseTransfer(owner.context, new RefreshCallback(owner, progressDialog));
            try
            {
                String token = AppUtils.getAccessToken(owner.context);
                // No request is sent when isReady rejects the token.
                if(!transfer.isReady(token))
                    return;
                // The rename runs asynchronously and its result goes to ExerciseRenameCallback. An
                // exception while reading the token or building the request is reported through
                // transfer.callback with code 3.
                AppUtils.createApiService(null, transfer.context)
                    .renameExercise(exercise.getId(), name, "Bearer " + token)
                    .enqueue(new ExerciseRenameCallback(transfer));
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().log("E/" + ExerciseTransfer.TAG + ": Error when renaming the exercise (cloud)");
                FirebaseCrashlytics.getInstance().recordException(e);
                transfer.callback.onError(3, transfer.context.getString(R.string.err_rename_exercise));
                if (e.getMessage() != null)
                    Log.e(ExerciseTransfer.TAG, e.getMessage());
            }
            // Returning here skips setError, which only runs after a failed check.
            return;
        }

        input.setError(errorString);
    }
}
