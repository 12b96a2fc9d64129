/*
 * Validates the invitation form and, when both fields pass, sends the email and the message as
 * text/plain request bodies with a bearer token. Both fields are checked on every click, so all
 * field errors show at once. A static dialogShowing flag on InvitationActivity makes a second
 * click return early while it is set. This listener only sets the flag and shows the progress
 * dialog.
 */
package app.ui.handlers;

import android.util.Patterns;
import android.view.View;

import app.exercise.InvitationHandler;
import app.exercise.InvitationSendCallback;

import app.util.AppUtils;

import com.lorvera.sharpmony.InvitationActivity;
import com.lorvera.sharpmony.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class InvitationSendClickListener implements View.OnClickListener {
    public final InvitationActivity activity;
    public InvitationSendClickListener(InvitationActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        boolean valid = true;
        // Reset errors
        String messageText;
        String emailText;
        // messageText holds the message text and emailText holds the email.
        messageText = activity.messageField.getText().toString();
        // An empty message is the only message check, so any non-empty text passes.
        if (messageText.isEmpty()) {
            activity.messageField.setError(activity.getString(R.string.msg_invitation_text_notvalid));
            valid = false;
        } else
            activity.messageField.setError(null);

        emailText = activity.emailField.getText().toString();
        // The email must match Android's Patterns.EMAIL_ADDRESS. setError(null) clears an error
        // left over from an earlier click.
        if (emailText.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            activity.emailField.setError(activity.getString(R.string.msg_email_notvalid));
            valid = false;
        } else
            activity.emailField.setError(null);

        if (valid) {
            // Send invitation
            if (InvitationActivity.dialogShowing.get())
                return;
            // Show progress dialog
            activity.progressDialog.show();
            // The flag is set right after the dialog shows, so later clicks hit the early return
            // above.
            InvitationActivity.dialogShowing.set(true);
            // InvitationSendResultCallback goes to the handler, and InvitationSendCallback wraps
            // the handler for the network call.
            InvitationHandler invitationHandler = new InvitationHandler(activity, new InvitationSendResultCallback(activity));
            // The fields are read again here; they hold the same text that messageText and
            // emailText captured above.
            String email = activity.emailField.getText().toString();
            String text = activity.messageField.getText().toString();
            // The token is read through the handler's context and is checked by isReady before any
            // request is built.
            String token = AppUtils.getAccessToken(invitationHandler.context);
            // The request is built only when isReady accepts the token.
            if (invitationHandler.isReady(token)) {
                RequestBody emailBody = RequestBody.create(email, MediaType.parse("text/plain"));
                RequestBody textBody = RequestBody.create(text, MediaType.parse("text/plain"));
                // The token is sent with the Bearer scheme, and the call is enqueued, so the
                // result arrives asynchronously.
                AppUtils.createApiService(null, invitationHandler.context).sendInvitation(emailBody, textBody, "Bearer " + token)
                        .enqueue(new InvitationSendCallback(invitationHandler));
            }
        }
    }
}
