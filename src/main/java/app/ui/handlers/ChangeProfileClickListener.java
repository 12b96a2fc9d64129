/*
 * Click handler that opens the change-profile dialog over the editor activity, with a new dialog
 * instance created on each click.
 */
package app.ui.handlers;

import android.view.View;

import app.exercise.dialog.ContactDialogFragment;

import androidx.fragment.app.FragmentManager;

import com.lorvera.sharpmony.EditorActivity;

public final class ChangeProfileClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public ChangeProfileClickListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // The dialog is attached to the activity's support fragment manager under the fixed tag
        // fragment_change_profile.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ContactDialogFragment newFragment = ContactDialogFragment.newInstance();
        // show adds the dialog to the given manager through a fragment transaction, and the tag
        // lets it be looked up later with findFragmentByTag.
        newFragment.show(fragmentManager, "fragment_change_profile");
    }
}
