/*
 * Dialog button listener that finishes the editor activity it was built with when the button it is
 * attached to is pressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorExitDialogListener implements DialogInterface.OnClickListener {
    public final EditorActivity activity;
    public EditorExitDialogListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Finishes whichever button was pressed; which is ignored.
        activity.finish();
    }
}
