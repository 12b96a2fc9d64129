/*
 * Starts uploading a local proposed exercise from its list row. If there is no network or no
 * stored access token, it only shows a toast. Otherwise it shows a non-cancellable progress
 * dialog. It then asks the server for a proposed exercise with the same name, and
 * UploadNameCheckCallback continues from the reply.
 */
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
        // The adapter's listener must be a LocalExercisesFragment; the cast assumes it.
        LocalExercisesFragment fragment = (LocalExercisesFragment) adapter.listener;
        // Connectivity is checked before the token, so without a network the user sees the
        // no-internet message, not the authorization error.
        if (!AppUtils.isNetworkAvailable(fragment.context)) {
            fragment.showShortToast(fragment.context.getString(R.string.err_no_internet));
        } else {
            String token = AppUtils.getAccessToken(fragment.context);
            // Only a null token is rejected here; the server judges whether it is still valid.
            if (token != null) {
                ProgressDialog dialog = new ProgressDialog(fragment.context);
                dialog.setIndeterminate(true);
                dialog.setMessage(fragment.getString(R.string.msg_pexercise_uploading));
                dialog.setCancelable(false);
                dialog.show();
                // The name is sent first for checking; UploadNameCheckCallback gets the progress
                // dialog and the exercise to continue.
                AppUtils.createApiService(null, fragment.context).findProposedExercise(exercise.name, "Bearer " + token)
                        .enqueue(new UploadNameCheckCallback(fragment, dialog, exercise));
            } else {
                fragment.showLongToast(fragment.context.getString(R.string.err_authorization));
            }
        }
    }
}
