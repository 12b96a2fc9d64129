/*
 * Sets the note duration to a half note on click, passing the activity's halfNoteButton and
 * NoteValue.HALF to selectNoteType while ignoring the view argument. getNoteSubdivision counts
 * this value as four eighths.
 */
package app.ui.handlers;

import android.view.View;

import app.music.notation.NoteValue;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: "Half Note" button (duration selector).
 */
public final class EditorHalfNoteListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorHalfNoteListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Pairs halfNoteButton with NoteValue.HALF; changing one without the other leaves button and
        // duration mismatched.
        activity.selectNoteType(activity.halfNoteButton, NoteValue.HALF);
    }
}
