/*
 * Shows the options popup for one row of a teacher's exercise list and, when the delete entry is
 * picked, asks for confirmation before handing the exercise to RemoteDeleteClickListener. The
 * adapter supplies the context for the popup. The adapter's listener must be a
 * TeacherExercisesFragment, or the cast in the delete path fails.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.lorvera.sharpmony.R;

import app.model.ProposedExercise;

public class OptionsClickListener implements View.OnClickListener {

    private final TeacherExerciseAdapter adapter;
    private final Button button;
    private final ProposedExercise exercise;

    public OptionsClickListener(TeacherExerciseAdapter adapter, Button button, ProposedExercise exercise) {
        this.adapter = adapter;
        this.button = button;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View view) {
        // The popup is rebuilt on each click and anchored to the row's options button, so it acts
        // on the exercise held by this listener.
        PopupMenu popup = new PopupMenu(adapter.context, button);
        popup.inflate(R.menu.item_pexercise_remote_teacher_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_delete: {
                        TeacherExercisesFragment fragment = (TeacherExercisesFragment) adapter.listener;
                        // A detached fragment has no activity to host the dialog, so none is
                        // shown, yet the item still counts as handled.
                        if (fragment.isAdded()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                            builder.setTitle(R.string.dialog_delete_pexercise_title);
                            builder.setMessage(R.string.dialog_delete_pexercise_remote_teacher);
                            builder.setPositiveButton(R.string.action_delete, new RemoteDeleteClickListener(fragment, exercise));
                            // A null listener means Cancel only closes the dialog.
                            builder.setNegativeButton(R.string.action_cancel, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
        });
        popup.show();
    }
}
