package app.exercise.remote;

import android.app.ProgressDialog;

import app.net.model.ApiCallback;
import app.event.ExerciseRefreshEvent;
import app.event.ExerciseStatusEvent;
import app.event.ExerciseSyncFailedEvent;
import app.exercise.media.ExportFiles;
import app.model.Solution;

import com.lorvera.sharpmony.R;

import org.greenrobot.eventbus.EventBus;

/**
 * An instance of a callback that is called after trying to upload a proposed exercise in the
 * network.
 */
public class UploadResultCallback implements ApiCallback {

    public final LocalExercisesFragment fragment;
    public final Solution exercise;
    public final ProgressDialog progressDialog;

    public UploadResultCallback(LocalExercisesFragment fragment, Solution exercise,
                                ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.exercise = exercise;
        this.progressDialog = progressDialog;
    }

    /**
     * On success the exercise is passed to deleteSolution, and its local file and backup are deleted
     * before the listeners are notified.
     */
    @Override
    public void onSuccess(Object result) {
        fragment.viewModel.deleteSolution(exercise);

        // Delete the files
        ExportFiles.deleteFile(exercise.fileName, fragment.context);
        ExportFiles.deleteBackup(exercise.fileName, fragment.context);

        // Show a message
        fragment.showShortToast(
                fragment.context.getString(R.string.msg_pexercise_upload_ok));

        // Notify that the proposed exercises must be refreshed
        EventBus eventBus = EventBus.getDefault();
        // The status event is posted before the refresh event, so subscribers receive them in that
        // order.
        eventBus.post(new ExerciseStatusEvent(1));
        eventBus.post(new ExerciseRefreshEvent());

        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }
        // The shared flag is cleared on both success and error, so another upload can start.
        LocalExercisesFragment.uploading.set(false);
    }

    @Override
    public void onError(final int errorCode, final String msg) {
        // Show a toast with the message
        fragment.showShortToast(msg);

        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }
        LocalExercisesFragment.uploading.set(false);

        // Only error codes 1 and 2 post ExerciseSyncFailedEvent; any other code just shows the
        // message.
        switch (errorCode) {
            case 2:
                // Fall through
            case 1:
                // Notify that the upload failed for these error codes
                EventBus.getDefault().post(new ExerciseSyncFailedEvent());
                break;
            default:
                break;
        }
    }
}
