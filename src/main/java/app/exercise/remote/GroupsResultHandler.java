/*
 * Handles the result of loading exercise groups for an upload. A null result means the load
 * failed, and an error toast is shown. A non-empty list fills the group spinner and then shows the
 * group dialog. An empty list shows a dialog instead that offers to create a new group. Nothing at
 * all happens if the fragment is no longer attached.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.widget.Spinner;

import com.lorvera.sharpmony.R;

import java.util.List;

import app.model.Category;
import app.text.StringUtils;

/**
 * Handler for the result of fetching the list of exercise groups
 */
public final class GroupsResultHandler {

    public final void onGroupsLoaded(Object result) {
        if(result == null) {
            fragment.showShortToast(fragment.getString(R.string.err_upload_pexercise));
        } else if(fragment.isAdded()) {
            // Unchecked cast: a non-null result is expected to be a list of categories.
            List<Category> categories = (List<Category>) result;
            if(categories.size() > 0) {
                // The adapter is set before the dialog appears, so the spinner already has a
                // selected group when the user sees it.
                groupSpinner.setAdapter(new ExerciseGroupSpinnerAdapter(fragment.context, categories));
                dialog.show();
            } else if(fragment.isVisible()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.dialog_upload_pexercise_teacher_title);
                builder.setMessage(R.string.dialog_nogroups_pexercise);
                builder.setPositiveButton(R.string.action_new_group, new OpenGroupsUrlListener(fragment));

                StringUtils.showWithNegativeButton(builder, R.string.action_cancel, null);
            }
        }
    }

    public GroupsResultHandler(LocalExercisesFragment fragment, Spinner groupSpinner, AlertDialog dialog) {
        this.fragment = fragment;
        this.groupSpinner = groupSpinner;
        this.dialog = dialog;
    }

    public final LocalExercisesFragment fragment;
    public final Spinner groupSpinner;
    public final AlertDialog dialog;
}
