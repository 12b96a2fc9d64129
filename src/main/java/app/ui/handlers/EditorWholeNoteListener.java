/*
 * Sets the duration to a whole note on click via selectNoteType. getNoteSubdivision counts WHOLE
 * as eight eighths, and isMergeableCell needs a whole or dotted whole on one side of a merge.
 */
package app.ui.handlers;

import android.view.View;

import app.music.notation.NoteValue;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorWholeNoteListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorWholeNoteListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // The button and the note value are passed as a pair; WHOLE goes with wholeNoteButton.
        activity.selectNoteType(activity.wholeNoteButton, NoteValue.WHOLE);
    }
}
