/*
 * Opens a popup menu for one local exercise row and runs the chosen action: viewing its statement,
 * deleting it after confirmation, renaming it through a dialog, or exporting it. Menu items are
 * shown or hidden according to the exercise's statement and proposedId before the menu opens. Each
 * action casts the adapter's host to ExercisesLocalFragment and uses it for the activity, the
 * context, toasts and visibility checks. Delete and rename hand off to DeleteLocalExerciseListener
 * and RenameDialogShowListener.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.lorvera.sharpmony.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.exercise.media.ExportFiles;
import app.exercise.remote.StatementViewDialogFragment;
import app.model.ExerciseDraft;

/**
 * Allows to specify several options for a proposed exercise
 */
public class ExerciseOptionsClickListener implements View.OnClickListener {
    public final ExerciseAdapter adapter;
    public final Button anchor;
    public final ExerciseDraft exercise;

    public ExerciseOptionsClickListener(ExerciseAdapter adapter, Button anchor, ExerciseDraft exercise) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View view) {
        // The popup is anchored to the stored options button, not the clicked view.
        // ExerciseAdapter passes that same button as both.
        PopupMenu popup = new PopupMenu(adapter.context, anchor);
        MenuInflater menuInflater = popup.getMenuInflater();
        // A new popup is built on each click, so the visibility settings below reflect the
        // exercise's fields at that moment.
        menuInflater.inflate(R.menu.item_exercise_local_menu, popup.getMenu());

        // Statement is offered when statement or proposedId is set. With only
        // proposedId set, choosing it shows the err_view_statement toast, since the statement
        // dialog needs statement.
        if(exercise.statement == null && exercise.proposedId == null)
            popup.getMenu().findItem(R.id.item_statement).setVisible(false);
        else
            popup.getMenu().findItem(R.id.item_statement).setVisible(true);

        // Rename is hidden for exercises with proposedId set. The rename case checks the same
        // field again.
        if (exercise.proposedId != null)
            popup.getMenu().findItem(R.id.item_rename).setVisible(false);
        else
            popup.getMenu().findItem(R.id.item_rename).setVisible(true);

        // Each handled item returns true to consume the click, and any other id falls through to
        // false.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch(id) {
                    case R.id.item_statement: {
                        ExercisesLocalFragment owner = (ExercisesLocalFragment) adapter.host;

                        if (exercise.statement != null) {
                            // The statement dialog goes through the activity's support fragment
                            // manager, so the owner must be attached to an activity.
                            FragmentManager manager = owner.getActivity().getSupportFragmentManager();
                            // newInstance receives the statement text, and the dialog is added to
                            // the manager under the tag fragment_view_statement.
                            StatementViewDialogFragment statementDialog = StatementViewDialogFragment.newInstance(exercise.statement);
                            statementDialog.show(manager, "fragment_view_statement");
                        }
                        else {
                            owner.showShortToast(owner.getString(R.string.err_view_statement));
                        }

                        return true;
                    }
                    case R.id.item_delete: {
                        ExercisesLocalFragment owner = (ExercisesLocalFragment) adapter.host;

                        // The confirmation is built only when owner.isVisible() is true. Otherwise the
                        // click is consumed with no effect.
                        if(owner.isVisible()) {
                            // The confirm button passes the owner and this exercise to
                            // DeleteLocalExerciseListener, which does the actual deletion.
                            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                            builder.setTitle(R.string.dialog_delete_exercise_title);
                            builder.setMessage(R.string.dialog_delete_exercise_local);
                            builder.setPositiveButton(R.string.action_delete, new DeleteLocalExerciseListener(owner, exercise));
                            // The cancel button has a null listener, so cancelling only dismisses
                            // the dialog and nothing is deleted.
                            builder.setNegativeButton(R.string.action_cancel, null);
                            AlertDialog deleteDialog = builder.create();
                            deleteDialog.show();
                        }

                        return true;
                    }
                    case R.id.item_rename:
                    {
                        ExercisesLocalFragment owner = (ExercisesLocalFragment) adapter.host;

                        // Both conditions are required. The menu already hides rename for editor
                        // exercises, but owner.isVisible() being false also blocks it.
                        if (exercise.proposedId == null && owner.isVisible()) { // exercise is local
                            // The attempt is logged before the dialog is built, so it is recorded
                            // even if the user cancels.
                            FirebaseCrashlytics.getInstance().log("I/" + ExercisesLocalFragment.logTag +
                                    ": Renaming the exercise '" + exercise.name + "' (local)");
                            // The owner's root view is passed as the parent only so that layout
                            // params resolve. Because attachToRoot is false, the view becomes the
                            // dialog's content instead.
                            View viewInflated = LayoutInflater.from(owner.getContext()).inflate(R.layout.dialog_rename_exercise, (ViewGroup) owner.getView(), false);
                            EditText input = viewInflated.findViewById(R.id.input);
                            input.setText(exercise.name);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);

                            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                            builder.setTitle(R.string.dialog_rename_exercise_title);
                            builder.setView(viewInflated);
                            // The positive button gets a null listener here.
                            // RenameDialogShowListener replaces it after show, so a rejected name
                            // leaves the dialog open.
                            builder.setPositiveButton(R.string.action_accept, null);
                            builder.setNegativeButton(R.string.action_cancel, null);
                            AlertDialog renameDialog = builder.create();
                            renameDialog.setOnShowListener(new RenameDialogShowListener(owner, renameDialog, input, exercise));
                            renameDialog.show();
                        }

                        return true;
                    }
                    case R.id.item_export:
                    {
                        ExercisesLocalFragment owner = (ExercisesLocalFragment) adapter.host;
                        // Any exception from the export is logged to Crashlytics and to the log,
                        // and the user sees a toast instead of a crash.
                        try
                        {
                            FirebaseCrashlytics.getInstance().log("I/" + ExercisesLocalFragment.logTag +
                                    ": Exporting the exercise '" + exercise.name + "' (local)");
                            ExportFiles.exportFile(exercise.name, exercise.fileName, owner.context);
                        }
                        catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log("E/" + ExercisesLocalFragment.logTag +
                                    ": Error when sharing the exercise (local)");
                            FirebaseCrashlytics.getInstance().recordException(e);
                            if (e.getMessage() != null)
                                Log.e(ExercisesLocalFragment.logTag, e.getMessage());
                            owner.showShortToast(owner.getString(R.string.err_export_exercise));
                        }

                        return true;
                    }
                }

                // Returning false leaves unhandled items to the default handling.
                return false;
            }
        });
        popup.show();
    }
}
