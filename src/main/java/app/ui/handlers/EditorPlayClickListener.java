/*
 * Toggles score playback from the editor. If it is already playing, the player is stopped.
 * Otherwise it plays either the selected note together with whatever sounds alongside it in all
 * four voices, or the whole score. The selection path copies a window of columns from the note
 * grid into a buffer and passes true to playScore. The full score is passed with false.
 */
package app.ui.handlers;

import android.view.View;

import app.model.NoteProperties;

import app.util.AppUtils;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorPlayClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorPlayClickListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        if (activity.playing)
            activity.scorePlayer.stopPlayback();
        else if (activity.scorePlayer != null) {
            if (activity.scoreView.hasSelection()) { // A note is selected, play selected note/chord
                NoteProperties[][] buffer = null;
                NoteProperties[][] notes = activity.scoreView.getNotes();
                int[] position = activity.scoreView.getNoteSelectedPosition();
                // Check selected note and create buffer to play
                NoteProperties note = notes[position[0]][position[1]];
                if (note != null && !note.rest) { // Selected is not blank and not rest
                    int duration = AppUtils.getNoteSubdivision(note.noteType);
                    // The window is as wide as the selected note's subdivision. Example: a note
                    // with subdivision 4 at column 8 gives a 4x4 buffer filled from columns 8 to
                    // 11 of every voice.
                    buffer = new NoteProperties[4][duration];
                    for (int column = position[1], bufferColumn = 0; column < position[1] + duration; column++, bufferColumn++) {
                        // Copy every voice into the buffer
                        for (int voice = 0; voice < 4; voice++) {
                            buffer[voice][bufferColumn] = notes[voice][column];
                            // A rest in the first column takes the previous note
                            if (bufferColumn == 0 && buffer[voice][bufferColumn] != null && buffer[voice][bufferColumn].rest)
                                buffer[voice][bufferColumn] = AppUtils.findPreviousNote(notes, voice, column);
                        }
                    }
                }
                // When the selected cell is blank or a rest, buffer stays null, so the whole grid
                // is played with false, the same as when nothing is selected.
                if (buffer != null)
                    activity.scorePlayer.playScore(buffer, activity.scoreConfig, true);
                else
                    activity.scorePlayer.playScore(notes, activity.scoreConfig, false);
            }
            else // Play full score
                activity.scorePlayer.playScore(activity.scoreView.getNotes(), activity.scoreConfig, false);
        }
    }
}
