/*
 * Dialog for editing the statement of a local exercise, looked up by the integer id in its
 * arguments. A view model scoped to this dialog observes the exercise in the database. The first
 * non-null result both fills the text field and becomes the object that Save changes. Save copies
 * the field text into that object's statement and passes it to updateSolution. Save before the
 * load arrives only reports an error. Messages appear as toasts only when the host activity is an
 * EditorActivity.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;

import app.model.Solution;
import app.viewmodel.SolutionViewModel;

/**
 * Edit the statement of a local exercise
 */

public class StatementEditDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Stays null until the observer delivers a row, so Save checks it before writing.
     */
    public Solution exercise;
    public EditText statementInput;

    public StatementEditDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "id" is absent, so the arguments must carry the real id.
        int exerciseId = getArguments().getInt("id");

        // Passing this dialog as owner scopes the view model to the dialog rather than to its
        // activity.
        SolutionViewModel viewModel = new androidx.lifecycle.ViewModelProvider(this).get(SolutionViewModel.class);

        View editView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_statement, (ViewGroup) getView(), false);
        statementInput = editView.findViewById(R.id.edt_statement);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(editView);
        builder.setTitle(R.string.dialog_view_statement_title);
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Only the text and the update run inside the exercise check; the toast and
                // dismiss happen in both branches.
                if (dialog != null) {
                    int messageId;
                    StatementEditDialogFragment f = StatementEditDialogFragment.this;
                    Solution exercise = f.exercise;
                    if (exercise != null) {
                        // The statement is overwritten on the loaded object itself, so the same
                        // instance goes to updateSolution.
                        exercise.statement = f.statementInput.getText().toString();
                        viewModel.updateSolution(StatementEditDialogFragment.this.exercise);
                        messageId = R.string.msg_statement_save_ok;
                    } else {
                        messageId = R.string.err_save_statement;
                    }
                    f.showMessage(f.getString(messageId));
                    dialog.dismiss();
                }
            }
        });

        // The loaded exercise fills the field; the same object is later changed and passed to
        // updateSolution.
        viewModel.repository.dao.findById(exerciseId).observe(this, new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                Solution ex = (Solution) o;
                StatementEditDialogFragment f = StatementEditDialogFragment.this;
                if(ex != null) {
                    f.exercise = ex;
                    f.statementInput.setText(ex.statement);
                } else {
                    f.showMessage(f.getString(R.string.err_load_statement));
                    f.dismiss();
                }
            }
        });

        return builder.create();
    }

    public void showMessage(String msg) {
        // With any other host, or once the dialog is detached, the message is silently dropped.
        if(isAdded() && getActivity() != null && (getActivity() instanceof EditorActivity))
            ((EditorActivity) getActivity()).showToast(msg);
    }



}
