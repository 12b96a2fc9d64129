/*
 * Routes a click to the activity's duration selection. The view argument is unused; the activity's
 * own eighthNoteButton is what gets passed, together with the eighth-note value.
 */
package app.ui.handlers;

import android.view.View;

import app.music.notation.NoteValue;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorEighthNoteListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorEighthNoteListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // The button and the note value are passed as a pair; EIGHTH goes with eighthNoteButton.
        activity.selectNoteType(activity.eighthNoteButton, NoteValue.EIGHTH);
    }
}
