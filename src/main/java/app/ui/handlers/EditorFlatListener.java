/*
 * Selects the flat accidental on click. The activity's flatButton and alteration -1 go to
 * selectAccidental together, so the highlighted button and the stored alteration agree.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: flat accidental button.
 */
public final class EditorFlatListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorFlatListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Alteration -1 matches the flat case in EditorNoteSelectionListener's accidental switch.
        activity.selectAccidental(activity.flatButton, -1);
    }
}
