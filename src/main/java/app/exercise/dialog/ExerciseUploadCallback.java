/*
 * Handles the answer to a remote existence check for one local draft, where the data is expected
 * to be a Boolean. When the exercise exists, control goes back to
 * ExercisesLocalFragment.uploadExercise with withEditor set to true. When it does not, a dialog
 * offers an upload through UploadWithoutEditorListener. Any other data shows an upload error
 * toast, and errors of type 1 or 2 also post ExerciseSyncFailedEvent. The progress dialog passed
 * in is dismissed on both callbacks, but only while the fragment is attached.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import app.event.ExerciseSyncFailedEvent;
import app.model.ExerciseDraft;
import app.net.model.ApiCallback;
import app.text.StringUtils;

import com.lorvera.sharpmony.R;

import org.greenrobot.eventbus.EventBus;

public class ExerciseUploadCallback implements ApiCallback {

    public final ExercisesLocalFragment fragment;

    public final ExerciseDraft exercise;

    public final ProgressDialog progressDialog;

    public ExerciseUploadCallback(ExercisesLocalFragment fragment,
                                  ExerciseDraft exercise, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.exercise = exercise;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(Object data) {
        // A result that is not a Boolean, including null, goes straight to the error toast.
        if (data instanceof Boolean) {
            boolean exists = (boolean) data;
            // Once the screen is gone, neither branch has anyone to upload for.
            if (exists && fragment.isAdded()) {
                fragment.uploadExercise(exercise, true);
            } else {
                // Offer to upload the exercise although it doesn't exist remotely
                if (fragment.isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(R.string.dialog_noexists_pexercise_remote_title);
                    builder.setMessage(fragment.getString(R.string.dialog_noexists_pexercise_remote));
                    builder.setPositiveButton(R.string.action_upload,
                            new UploadWithoutEditorListener(fragment, exercise));
                    StringUtils.showWithNegativeButton(builder, R.string.action_cancel, null);
                }
            }
        } else {
            fragment.showShortToast(fragment.getString(R.string.err_upload_exercise));
        }
        // This runs after the next step has started, so the caller's dialog closes whichever
        // branch ran.
        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(int errorType, String message) {
        fragment.showShortToast(message);
        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }
        if (errorType == 2 || errorType == 1) {
            EventBus.getDefault().post(new ExerciseSyncFailedEvent());
        }
    }
}
