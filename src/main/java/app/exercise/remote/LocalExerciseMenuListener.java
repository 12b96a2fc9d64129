/*
 * Opens a popup menu anchored on a local exercise's options button and carries out the chosen
 * action on the LocalExercisesFragment that hosts the adapter. Export writes the exercise file out
 * through ExportFiles and records the attempt in the crash-reporting log. Statement opens a dialog
 * fragment. Rename and delete build alert dialogs whose actual work is done by
 * NameDialogShowListener and DeleteLocalClickListener. Every branch reaches the fragment by
 * casting the adapter's listener, so the adapter must be created with a LocalExercisesFragment as
 * host.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import app.exercise.media.ExportFiles;
import app.model.Solution;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvera.sharpmony.R;

/**
 * Click listener that shows the options menu of a local proposed exercise.
 */
public class LocalExerciseMenuListener implements View.OnClickListener {

    public final LocalExercisesAdapter adapter;
    public final Solution exercise;
    /**
     * The row's options button. The adapter sets it on each bind and the popup uses it as its
     * anchor.
     */
    public final Button anchor;

    public LocalExerciseMenuListener(LocalExercisesAdapter adapter, Button anchor, Solution exercise) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.exercise = exercise;
    }

    @Override
    public void onClick(final View v) {
        // The popup takes its context from the adapter, so it uses whatever theme that context
        // carries.
        PopupMenu popup = new PopupMenu(adapter.context, anchor);

        // Inflate the menu from xml
        popup.inflate(R.menu.item_pexercise_local_teacher_menu);
        // Setup menu item selection
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the item as handled. Ids not listed fall to the default
                // branch and return false.
                switch (item.getItemId()) {
                    case R.id.item_export: {
                        LocalExercisesFragment fragment = (LocalExercisesFragment) adapter.listener;
                        // Any exception thrown while exporting is caught here, so a failure ends
                        // in a toast and does not escape the click handler.
                        try {
                            FirebaseCrashlytics.getInstance().log("I/" + LocalExercisesFragment.TAG
                                    + ": Exporting the proposed exercise '" + exercise.name + "' (local)");
                            ExportFiles.exportFile(exercise.name, exercise.fileName, fragment.context);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log("E/" + LocalExercisesFragment.TAG
                                    + ": Error when sharing the proposed exercise (local)");
                            // The exception text is written to logcat only when there is one,
                            // because some exceptions carry no message.
                            if (e.getMessage() != null) {
                                Log.e(LocalExercisesFragment.TAG, e.getMessage());
                            }
                            fragment.showShortToast(fragment.getString(R.string.err_export_pexercise));
                        }
                        return true;
                    }
                    case R.id.item_statement: {
                        LocalExercisesFragment fragment = (LocalExercisesFragment) adapter.listener;
                        // A null statement means there is nothing to display, so a toast is shown
                        // instead of the dialog.
                        if (exercise.statement != null) {
                            FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                            StatementViewDialogFragment.newInstance(exercise.statement)
                                    .show(fragmentManager, "fragment_view_statement");
                        } else {
                            fragment.showShortToast(fragment.getString(R.string.err_view_statement));
                        }
                        return true;
                    }
                    case R.id.item_rename: {
                        LocalExercisesFragment fragment = (LocalExercisesFragment) adapter.listener;
                        // The dialog needs the fragment's activity, context and root view. When
                        // the fragment is detached, the tap is consumed without doing anything.
                        if (fragment.isAdded()) {
                            FirebaseCrashlytics.getInstance().log("I/" + LocalExercisesFragment.TAG
                                    + ": Renaming the proposed exercise '" + exercise.name + "' (local)");
                            View view = LayoutInflater.from(fragment.getContext())
                                    .inflate(R.layout.dialog_rename_exercise, (ViewGroup) fragment.getView(), false);
                            EditText input = view.findViewById(R.id.input);
                            input.setText(exercise.name);
                            // The current name is preloaded so the user edits the existing
                            // name as plain single-line text.
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                            builder.setTitle(R.string.dialog_rename_exercise_title);
                            builder.setView(view);
                            // The positive button gets no listener here. NameDialogShowListener
                            // receives the dialog, input and exercise once the dialog is shown and
                            // its buttons exist.
                            builder.setPositiveButton(R.string.action_accept, null);
                            builder.setNegativeButton(R.string.action_cancel, null);
                            AlertDialog dialog = builder.create();
                            // The listener is set before show(), so it runs on the dialog's first
                            // display.
                            dialog.setOnShowListener(new NameDialogShowListener(fragment, dialog, input, exercise));
                            dialog.show();
                        }
                        return true;
                    }
                    case R.id.item_delete: {
                        LocalExercisesFragment fragment = (LocalExercisesFragment) adapter.listener;
                        // Same attachment guard as rename. A detached fragment gets no
                        // confirmation dialog, so nothing is deleted.
                        if (fragment.isAdded()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                            builder.setTitle(R.string.dialog_delete_pexercise_title);
                            builder.setMessage(R.string.dialog_delete_pexercise_local_teacher);
                            // Deletion happens only through DeleteLocalClickListener on the
                            // positive button; cancel just closes the dialog.
                            builder.setPositiveButton(R.string.action_delete,
                                    new DeleteLocalClickListener(fragment, exercise));
                            builder.setNegativeButton(R.string.action_cancel, null);
                            builder.create().show();
                        }
                        return true;
                    }
                    // Any other menu id is reported as not handled.
                    default:
                        return false;
                }
            }
        });
        // Show menu
        popup.show();
    }
}
