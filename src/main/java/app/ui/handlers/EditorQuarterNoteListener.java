/*
 * Sets the duration to a quarter note on click. The activity's quarterNoteButton is passed rather
 * than the clicked view, and NoteValue.QUARTER counts as two eighths in getNoteSubdivision and 479
 * ticks in getNoteDurationTicks.
 */
package app.ui.handlers;

import android.view.View;

import app.music.notation.NoteValue;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: "Quarter Note" button (duration selector).
 */
public final class EditorQuarterNoteListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorQuarterNoteListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Pairs quarterNoteButton with NoteValue.QUARTER; changing one without the other mismatches
        // button and duration.
        activity.selectNoteType(activity.quarterNoteButton, NoteValue.QUARTER);
    }
}
