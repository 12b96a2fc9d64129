/*
 * Selects the sharp accidental on click, giving selectAccidental the activity's sharpButton
 * together with alteration 1, the positive counterpart of the flat listener's -1.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: sharp accidental button.
 */
public final class EditorSharpListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorSharpListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Alteration 1 matches the sharp case in EditorNoteSelectionListener's accidental switch.
        activity.selectAccidental(activity.sharpButton, 1);
    }
}
