/*
 * Shows the invitation form as a full-width window sized to its content, and fetches the current
 * invitation status on start. Sending is handled by InvitationSendClickListener. The status reply
 * goes through InvitationStatusCallback, and the result goes to InvitationStatusResultCallback,
 * both wrapped in an InvitationHandler. The static dialogShowing flag outlives the activity, so
 * the sending dialog is shown again after the activity is recreated. onDestroy dismisses that
 * dialog.
 */
package com.lorvera.sharpmony;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.exercise.InvitationHandler;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.InvitationSendClickListener;
import app.ui.handlers.InvitationStatusResultCallback;
import app.util.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class InvitationActivity extends BaseActivity {

    public Toast toast;
    public EditText messageField;
    public EditText emailField;
    public Button sendButton;
    public TextView statusView;
    public ProgressBar loadingIndicator;
    public LinearLayout formLayout;
    public ProgressDialog progressDialog;
    /**
     * Static, so its value survives activity recreation; onCreate reads it to decide whether to
     * reshow the progress dialog.
     */
    public static final AtomicBoolean dialogShowing = new AtomicBoolean(false);

    /**
     * Static so callbacks holding only the activity can use it; it replaces any visible toast with
     * a long one and closes the screen.
     */
    public static void showToastAndFinish(InvitationActivity activity, String msg) {
        if (activity.toast != null) activity.toast.cancel();
        activity.toast = Toast.makeText(activity.getBaseContext(), msg, Toast.LENGTH_LONG);
        activity.toast.show();
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // Width fills the screen and height wraps the content, so the window keeps a dialog-like
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        statusView = findViewById(R.id.tv_status);
        messageField = findViewById(R.id.edt_message);
        emailField = findViewById(R.id.edt_email);
        sendButton = findViewById(R.id.btn_send);

        loadingIndicator = findViewById(R.id.pb_loading_indicator);
        loadingIndicator.setVisibility(View.VISIBLE);
        formLayout = findViewById(R.id.form_invitation);
        // Created up front but shown only when dialogShowing is set, so the same dialog object can
        // be reshown after recreation.
        progressDialog = new ProgressDialog(InvitationActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(InvitationActivity.this.getString(R.string.msg_sending));
        progressDialog.setCancelable(false);

        sendButton.setOnClickListener(new InvitationSendClickListener(this));

        // restore the progress dialog when the flag is still set
        if (dialogShowing.get()) progressDialog.show();

        InvitationHandler invitationHandler = new InvitationHandler(this, new InvitationStatusResultCallback(this));
        // set initial loading indicator state
        loadingIndicator.setVisibility(View.VISIBLE);
        String token = AppUtils.getAccessToken(invitationHandler.context);
        // The status request is sent only when invitationHandler.isReady accepts the token;
        // otherwise no request goes out.
        if (invitationHandler.isReady(token)) {
            AppUtils.createApiService(null, invitationHandler.context)
                    .getInvitationStatus("Bearer " + token)
                    .enqueue(new app.exercise.InvitationStatusCallback(invitationHandler));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed to release its window; dialogShowing is left as it is, so a recreated activity
        // still restores the dialog.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
