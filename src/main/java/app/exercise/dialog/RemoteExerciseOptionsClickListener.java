/*
 * Shows the options popup for one row of the remote exercise list when its button is tapped. Each
 * tap builds a new PopupMenu and sets item visibility from the exercise's current status and
 * proposedId. Every item then reaches ExercisesRemoteFragment by casting adapter.listener. The PDF
 * item reuses handleExerciseStatus, rename and delete open confirmation dialogs, and export shows
 * a blocking progress dialog and enqueues a download. That download's response goes to
 * ExerciseExportCallback, together with an ExerciseTransfer that wraps ExerciseShareCallback.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import app.exercise.ExerciseExportCallback;
import app.exercise.ExerciseTransfer;
import app.model.ExerciseProposal;
import app.util.AppUtils;

import com.lorvera.sharpmony.R;

/**
 * Options popup for one remote exercise. Which items show depends on the exercise's status and
 * proposedId.
 */
public class RemoteExerciseOptionsClickListener implements View.OnClickListener {

    /**
     * Supplies the popup's context and, through listener, the fragment that every menu item casts
     * to ExercisesRemoteFragment; any other listener type throws ClassCastException on click.
     */
    public final RemoteExerciseAdapter adapter;

    /**
     * Anchor view the popup is attached to.
     */
    public final Button button;

    /**
     * Its status and proposedId are read on every tap, not at construction, so the menu reflects
     * their values at the moment of the tap.
     */
    public final ExerciseProposal exercise;

    public RemoteExerciseOptionsClickListener(RemoteExerciseAdapter adapter,
                                         Button button,
                                         ExerciseProposal exercise) {
        this.adapter = adapter;
        this.button = button;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        // Because the popup is rebuilt on every tap, visibility set on one tap never carries over
        // to the next.
        PopupMenu popup = new PopupMenu(adapter.context, button);
        //inflating menu from xml resource
        popup.inflate(R.menu.item_exercise_remote_menu);
        // The correction PDF item appears only for status 10.
        if (exercise.getStatus() == 10) {
            popup.getMenu().findItem(R.id.item_correction_pdf).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.item_correction_pdf).setVisible(false);
        }
        // Rename is hidden whenever a proposedId is set.
        if (exercise.getProposedId() != null) {
            popup.getMenu().findItem(R.id.item_rename).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.item_rename).setVisible(true);
        }
        // Status 21 or 1 hides export and rename and overrides the rename choice above, so this
        // check must stay after it.
        if (exercise.getStatus() == 21 || exercise.getStatus() == 1) {
            // Example: status 1 with a null proposedId first makes rename visible in the branch
            // above, and this check hides it again.
            popup.getMenu().findItem(R.id.item_export).setVisible(false);
            popup.getMenu().findItem(R.id.item_rename).setVisible(false);
        }
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every handled item returns true to mark the click as consumed.
                switch (item.getItemId()) {
                    // Shares its handling with StatusClickListener, so tapping the status view and
                    // choosing this item do the same thing.
                    case R.id.item_correction_pdf:
                        ((ExercisesRemoteFragment) adapter.listener).handleExerciseStatus(exercise);
                        return true;
                    case R.id.item_rename: {
                        ExercisesRemoteFragment fragment = (ExercisesRemoteFragment) adapter.listener;
                        // The dialog needs the fragment's activity and view, so nothing is shown
                        // once the fragment is detached; the click still counts as handled.
                        if (fragment.isAdded()) {
                            // Inflated against the fragment's root view for its layout parameters
                            // but not attached, since the dialog takes the view through setView.
                            View view = LayoutInflater.from(fragment.getContext())
                                    .inflate(R.layout.dialog_rename_exercise, (ViewGroup) fragment.getView(), false);
                            EditText input = view.findViewById(R.id.input);
                            // Prefilled with the current name, so the user edits the name instead
                            // of retyping it.
                            input.setText(exercise.getName());
                            // Plain text with no multi-line flag.
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                            builder.setTitle(R.string.dialog_rename_exercise_title);
                            builder.setView(view);
                            // No positive listener here. CloudRenameShowListener is attached
                            // after create and before show, and handles the button once the dialog
                            // is shown.
                            builder.setPositiveButton(R.string.action_accept, null);
                            builder.setNegativeButton(R.string.action_cancel, null);
                            AlertDialog dialog = builder.create();
                            // The show listener receives the dialog, the input field and the
                            // exercise, and it is set before show so it applies to this showing.
                            dialog.setOnShowListener(new CloudRenameShowListener(fragment, dialog, input, exercise));
                            dialog.show();
                        }
                        return true;
                    }
                    case R.id.item_export: {
                        ExercisesRemoteFragment fragment = (ExercisesRemoteFragment) adapter.listener;
                        // Unlike rename and delete, this branch does not check isAdded before
                        // using the fragment.
                        ProgressDialog progressDialog = new ProgressDialog(fragment.context);
                        // No progress value is known for the download, so the dialog only spins.
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(fragment.getString(R.string.msg_exercise_donwloading_to_export));
                        // Back presses and outside taps cannot close it, so it stays open until
                        // some code dismisses it.
                        progressDialog.setCancelable(false);
                        // ExerciseShareCallback receives this dialog and is responsible for
                        // dismissing it.
                        progressDialog.show();
                        Context context = fragment.context;
                        // The same transfer object is later handed to ExerciseExportCallback, so
                        // the response handler and the share callback are linked through it.
                        ExerciseTransfer transfer = new ExerciseTransfer(context,
                                new ExerciseShareCallback(fragment, progressDialog, exercise));
                        // The token is read once and used both for the isReady check and for the
                        // Bearer header below.
                        String token = AppUtils.getAccessToken(context);
                        // The download request is sent only if isReady accepts the token.
                        if (transfer.isReady(token)) {
                            // The exercise id and the token as a Bearer value go into getExercise.
                            // enqueue makes the call asynchronous, so this item returns before any
                            // response arrives.
                            AppUtils.createApiService(null, transfer.context)
                                    .getExercise(exercise.getId(), "Bearer " + token)
                                    .enqueue(new ExerciseExportCallback(transfer, exercise));
                        }
                        return true;
                    }
                    case R.id.item_delete: {
                        ExercisesRemoteFragment fragment = (ExercisesRemoteFragment) adapter.listener;
                        // Same attachment check as rename, because the confirmation is built on
                        // the fragment's activity.
                        if (fragment.isAdded()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                            builder.setTitle(R.string.dialog_delete_exercise_title);
                            builder.setMessage(R.string.dialog_delete_exercise_remote);
                            // Deletion happens only from the confirmation's positive button.
                            builder.setPositiveButton(R.string.action_delete,
                                    new CloudDeleteClickListener(fragment, exercise));
                            // Cancel has no listener and only closes the confirmation.
                            builder.setNegativeButton(R.string.action_cancel, null);
                            // Shown at once, because no show listener is needed here, unlike the
                            // rename dialog.
                            builder.create().show();
                        }
                        return true;
                    }
                    default:
                        // Unknown items return false so the menu can handle them by default.
                        return false;
                }
            }
        });
        // Shown only after visibility and the item listener are set, so the first draw already
        // matches the exercise.
        popup.show(); //showing popup menu
    }

}
