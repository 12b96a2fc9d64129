/*
 * Selects the double-sharp accidental on click by passing the activity's doubleSharpButton and
 * alteration 2 to selectAccidental, which receives both the view to mark and the numeric value.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: double-sharp accidental button.
 */
public final class EditorDoubleSharpListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorDoubleSharpListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Alteration 2 has no case in EditorNoteSelectionListener's switch, so selecting such a
        // note marks no accidental button.
        activity.selectAccidental(activity.doubleSharpButton, 2);
    }
}
