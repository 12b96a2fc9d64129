/*
 * Read-only dialog that shows the statement of a proposed exercise. newInstance stores the text in
 * the fragment arguments under "statement". onCreateDialog reads it back and puts it into a text
 * view, with a single Close button. Because the text is kept in the arguments rather than in a
 * field, the framework restores it when the dialog is recreated.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvera.sharpmony.R;

/**
 * Dialog shown to see the statement of a proposed exercise
 */

public class StatementViewDialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns null if the fragment was created without newInstance, and the text view is then
        // left empty.
        String statement = getArguments().getString("statement");

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_statement,
                (ViewGroup) getView(), false);
        TextView statementView = view.findViewById(R.id.tv_statement);
        statementView.setText(statement);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(R.string.dialog_view_statement_title);
        builder.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // The close handler only dismisses the dialog; it neither saves nor changes
                // anything.
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        return builder.create();
    }

    public static StatementViewDialogFragment newInstance(String text) {
        StatementViewDialogFragment fragment = new StatementViewDialogFragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreateDialog.
        args.putString("statement", text);

        fragment.setArguments(args);
        return fragment;
    }

}
