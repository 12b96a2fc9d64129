package app.ui.handlers;

import android.content.DialogInterface;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorExitDialogListener implements DialogInterface.OnClickListener {
    public final EditorActivity activity;
    public EditorExitDialogListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface d, int i) {
        // Finishes whichever button was pressed; i is ignored.
        activity.finish();
    }
}
