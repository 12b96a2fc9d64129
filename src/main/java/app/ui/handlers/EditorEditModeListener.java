package app.ui.handlers;

import android.view.View;

import app.editor.EditMode;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: "Edit" button. Switches the editor to edit mode, or back to normal when it is already
 * in edit mode.
 */
public final class EditorEditModeListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorEditModeListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setEditMode(EditMode.EDIT);
    }
}
