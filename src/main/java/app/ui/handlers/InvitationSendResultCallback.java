/*
 * Closes out an invitation send request. Both outcomes run the same steps in order: the progress
 * dialog is dismissed only if the activity is not destroyed and has one, the static dialogShowing
 * flag is reset, and a message goes to showToastAndFinish. Success uses a string resource, while
 * failure passes the server's message and ignores the code.
 */
package app.ui.handlers;

import app.net.model.ApiCallback;

import com.lorvera.sharpmony.InvitationActivity;
import com.lorvera.sharpmony.R;

/**
 * Ends the invitation send. Success and error both close the dialog, clear the guard flag and
 * finish with a message.
 */
public class InvitationSendResultCallback implements ApiCallback {
    public final InvitationActivity activity;
    public InvitationSendResultCallback(InvitationActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(Object response) {
        // Hide progress dialog
        if (!activity.isDestroyed() && activity.progressDialog != null)
            activity.progressDialog.dismiss();
        // Cleared so a later send is not blocked by the guard in the send click handler.
        InvitationActivity.dialogShowing.set(false);
        // Show message
        InvitationActivity.showToastAndFinish(activity, activity.getString(R.string.msg_invitation_send_ok));
    }
    @Override
    public void onError(int code, String message) {
        // Hide progress dialog
        if (!activity.isDestroyed() && activity.progressDialog != null)
            activity.progressDialog.dismiss();
        InvitationActivity.dialogShowing.set(false);
        // Show message
        InvitationActivity.showToastAndFinish(activity, message);
    }
}
