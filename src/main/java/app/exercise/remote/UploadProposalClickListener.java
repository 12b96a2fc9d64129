package app.exercise.remote;

import android.app.ProgressDialog;
import android.view.View;

import com.lorvera.sharpmony.R;

import app.model.Solution;
import app.util.AppUtils;

/**
 * Listener for the upload button of a local proposed exercise
 */
public class UploadProposalClickListener implements View.OnClickListener {

    public final LocalExercisesAdapter adapter;
    public final Solution exercise;

    public UploadProposalClickListener(LocalExercisesAdapter adapter, Solution exercise) {
        this.adapter = adapter;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View view) {
        // The adapter's listener must be a LocalExercisesFragment, or the cast fails.
        LocalExercisesFragment f = (LocalExercisesFragment) adapter.listener;
        // Network is checked before the token; without a connection nothing else runs.
        if (!AppUtils.isNetworkAvailable(f.context)) {
            f.showShortToast(f.context.getString(R.string.err_no_internet));
        } else {
            String token = AppUtils.getAccessToken(f.context);
            // Without a token no request is made and an authorization error is shown.
            if (token != null) {
                ProgressDialog dialog = new ProgressDialog(f.context);
                dialog.setIndeterminate(true);
                dialog.setMessage(f.getString(R.string.msg_pexercise_uploading));
                dialog.setCancelable(false);
                dialog.show();
                // The name is sent first for checking; UploadNameCheckCallback gets the progress
                // dialog and the exercise to continue.
                AppUtils.createApiService(null, f.context).findProposedExercise(exercise.description, "Bearer " + token)
                        .enqueue(new UploadNameCheckCallback(f, dialog, exercise));
            } else {
                f.showLongToast(f.context.getString(R.string.err_authorization));
            }
        }
    }
}
