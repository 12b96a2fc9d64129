/*
 * Handles the reply to a delete request made from TeacherExercisesFragment. The fragment's own
 * instance methods show the toast, reload the list and post the sync-failed event. Unlike the
 * handler in the dialog package, this one checks isAdded rather than isVisible before it
 * dismisses.
 */
package app.exercise.remote;

import android.app.ProgressDialog;

import com.lorvera.sharpmony.R;

import app.net.model.ApiCallback;

/**
 * Handles the result of a remote delete. Both outcomes show a toast and close the dialog. Success
 * also reloads the list.
 */
public class RemoteDeleteResultCallback implements ApiCallback {

    /**
     * Both fields are private and fixed at construction.
     */
    private final TeacherExercisesFragment fragment;
    private final ProgressDialog dialog;

    public RemoteDeleteResultCallback(TeacherExercisesFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object object) {
        // Resolved through fragment.context before the toast is shown.
        String message = fragment.context.getString(R.string.msg_exercise_delete_ok);
        fragment.showToast(message);
        // The dialog is dismissed only while the fragment is added.
        if (fragment.isAdded()) {
            dialog.dismiss();
        }
        // The reload drops the deleted exercise from the list.
        fragment.loadExercises();
    }

    @Override
    public void onError(int code, String error) {
        // The caller's error text is shown unchanged, before the code is checked.
        fragment.showToast(error);
        if (fragment.isAdded()) {
            dialog.dismiss();
        }
        // Codes 2 and 1 are token and authorization failures
        if ((code == 2) ||
                (code == 1)) {
            // Any code other than these two ends after the toast.
            fragment.postSyncFailedEvent();
        }
    }
}
