package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: accidental button with value 2.
 */
public final class EditorTwoListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorTwoListener(EditorActivity ea) {
        this.activity = ea;
    }

    @Override
    public void onClick(View v) {
        EditorActivity ea = activity;
        // Alteration 2 has no case in EditorNoteSelectionListener's switch, so selecting such a
        // note marks no accidental button.
        ea.selectAccidental(ea.doubleSharpButton, 2);
    }
}
