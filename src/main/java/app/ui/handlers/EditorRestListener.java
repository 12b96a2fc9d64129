/*
 * Toggles rest entry in the editor. selectedPosition[0] is used to index voiceEnabled, so it is
 * read only once hasSelection() is true. Outside EDIT mode the flag is flipped without any voice
 * check.
 */
package app.ui.handlers;

import android.view.View;

import app.editor.EditMode;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.ui.editor.ScoreView;

/**
 * Flips the rest selection, except when the editor is editing and the selected voice is disabled.
 */
public final class EditorRestListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorRestListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        if (activity.editMode == EditMode.EDIT) {
            ScoreView scoreView = activity.scoreView;
            // Ignore while the selected voice is disabled
            if (scoreView.hasSelection() && !scoreView.voiceEnabled[scoreView.selectedPosition[0]])
                return;
        }
        // The view's rest flag is flipped, and setRestSelected receives the new state.
        activity.setRestSelected(!activity.scoreView.restMode);
    }
}
