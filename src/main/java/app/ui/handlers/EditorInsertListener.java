package app.ui.handlers;

import android.view.View;

import app.editor.EditMode;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: "Insert Note" button. In edit mode with a selected note it
 * toggles the note panel, otherwise it switches to insert mode.
 */
public final class EditorInsertListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorInsertListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.playing) {
            // Insert mode is chosen unless the editor is already in edit mode with a selection.
            // Only then does the button toggle the note panel.
            if (activity.editMode != EditMode.EDIT || !activity.scoreView.hasSelection()) {
                activity.setEditMode(EditMode.INSERT);
            } else {
                // GONE opens the panel; VISIBLE or INVISIBLE closes it.
                boolean open = activity.noteSubmenu.getVisibility() == View.GONE;
                activity.setNoteSubmenuVisible(open);
            }
        }
    }
}
