package app.ui.handlers;

import android.view.View;

import app.exercise.dialog.ContactDialogFragment;

import b.o.c.c0;

import com.lorvera.sharpmony.EditorActivity;

public final class ChangeProfileClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public ChangeProfileClickListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // The dialog is attached to the activity's q() manager under the fixed tag
        // fragment_change_profile.
        c0 fragmentManager = activity.q();
        ContactDialogFragment fm = ContactDialogFragment.newInstance();
        fm.O0(fragmentManager, "fragment_change_profile");
    }
}
