/*
 * Receives the invitation quota and decides whether the invitation screen stays open. A quota with
 * none left ends the screen with a limit message. Otherwise the loading indicator is hidden, the
 * status text is filled in and the form is revealed. Errors hide the indicator and close the
 * screen with the server's message.
 */
package app.ui.handlers;

import android.os.Build;
import android.text.Html;
import android.view.View;

import app.net.model.ApiCallback;
import app.net.model.InvitationQuota;

import com.lorvera.sharpmony.InvitationActivity;
import com.lorvera.sharpmony.R;

/**
 * Loads the invitation quota. The form is shown only when invitations remain.
 */
public class InvitationStatusResultCallback implements ApiCallback {
    public final InvitationActivity activity;
    public InvitationStatusResultCallback(InvitationActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(Object response) {
        // Any other response type is ignored, and the loading indicator stays visible.
        if (response instanceof InvitationQuota) {
            // Past this point the used and total counts become the status text's two format
            // arguments, in that order. From Android N the flag-taking Html.fromHtml overload is
            // used; before it, the one-argument form.
            InvitationQuota quota = (InvitationQuota) response;
            // Zero or negative remaining invitations finishes the screen before the form is shown.
            if (quota.getRemainingInvitations() <= 0) {
                // On this path the loading indicator is left as it was and the form stays hidden.
                InvitationActivity.showToastAndFinish(activity, activity.getString(R.string.msg_invitation_limit));
            }
            else {
                // Hide loading indicator
                activity.loadingIndicator.setVisibility(View.GONE);
                // Show status message
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    activity.statusView.setText(Html.fromHtml(activity.getString(
                            R.string.txt_invitation_status,
                            String.valueOf(quota.getInvitationsUsed()), String.valueOf(quota.getInvitationsTotal())), Html.FROM_HTML_MODE_COMPACT));
                else
                    activity.statusView.setText(Html.fromHtml(activity.getString(
                            R.string.txt_invitation_status,
                            String.valueOf(quota.getInvitationsUsed()), String.valueOf(quota.getInvitationsTotal()))));
                // Show invitation form
                activity.formLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onError(int code, String message) {
        // Any error hides the indicator and closes the screen with the server's message.
        activity.loadingIndicator.setVisibility(View.GONE);
        InvitationActivity.showToastAndFinish(activity, message);
    }
}
