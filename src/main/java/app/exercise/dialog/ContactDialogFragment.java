/*
 * Shows an alert dialog suggesting a profile change. Its positive button opens a web page in
 * whatever app handles a view intent, and its negative button only closes the dialog.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorvera.sharpmony.R;

/**
 * Dialog shown when user is suggested to change his profile
 */
public class ContactDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * The arguments are set to an empty bundle, and nothing is read from them.
     */
    public static ContactDialogFragment newInstance() {
        ContactDialogFragment fragment = new ContactDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_change_profile_title);
        builder.setMessage(R.string.dialog_change_profile);
        builder.setPositiveButton(R.string.action_contact, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no installed app can handle the link, the exception is swallowed and the
                // dialog is still dismissed below.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/index.php?r=site%2Fcontact-conservatory"));
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    // no application can open the link
                }

                if (dialog != null)
                    dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.action_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        // The fragment shows and manages the returned dialog.
        return builder.create();
    }
}
