/*
 * Reacts to score-view selection and playback events. A selection shows or hides the edit panels,
 * selects the voice of the chosen row and marks the accidental button that matches the selected
 * note's alteration. Each played note is sent to the activity's MIDI player on a new
 * NotePlayThread.
 */
package app.ui.handlers;

import android.view.View;

import app.exercise.media.MidiPlayer;
import app.exercise.media.NotePlayThread;
import app.model.NoteProperties;
import app.music.notation.NoteValue;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.editor.ScoreView;

/**
 * This listener is called each time the user selects a different note. It
 * updates the editor panels, the selected voice and the accidental buttons,
 * and plays notes through the MIDI player.
 */
public class EditorNoteSelectionListener implements ScoreView.EditorListener {

    public final EditorActivity activity;

    public EditorNoteSelectionListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoteSelected(final int row, final int column) {
        // A row or column of -1 means nothing is selected. The delete listener reports (-1, -1)
        // after it removes a note.
        if (row == -1 || column == -1) {
            // nothing selected: hide the panels
            activity.editSubmenu.setVisibility(View.GONE);
            activity.setAccidentalSubmenuVisible(false);
            activity.setNoteSubmenuVisible(false);
        } else {
            NoteProperties note = activity.scoreView.getNoteSelected();
            activity.editSubmenu.setVisibility(View.VISIBLE);
            activity.selectVoice(row);
            // For an empty slot (null) or a rest, the accidental highlights are left exactly as
            // they were, because clearAccidentalHighlights is not called.
            if (note != null && !note.rest) {
                int alter = note.alter;
                activity.clearAccidentalHighlights();
                // An alter of 1, 0 or -1 marks the sharp, natural or flat button. Any other value,
                // such as 2, leaves all three buttons cleared.
                switch (alter) {
                    case 1: // sharp
                        activity.sharpButton.setBackgroundColor(activity.getResources()
                                .getColor(R.color.grey400));
                        break;
                    case 0: // natural
                        activity.naturalButton.setBackgroundColor(activity.getResources()
                                .getColor(R.color.grey400));
                        break;
                    case -1: // flat
                        activity.flatButton.setBackgroundColor(activity.getResources()
                                .getColor(R.color.grey400));
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void onNotePlayed(NoteValue noteType, int staffLine, int pitch, int alter) {
        MidiPlayer player = activity.midiPlayer;
        // When midiPlayer is null, no sound is played. Otherwise each call starts its own thread,
        // so notes played quickly can overlap.
        if (player != null) {
            new NotePlayThread(player, pitch, staffLine, alter, noteType).start();
        }
    }
}
