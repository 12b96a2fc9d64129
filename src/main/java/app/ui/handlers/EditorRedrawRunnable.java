/*
 * Marks the notes at one column of the score as highlighted and clears the highlight on all other
 * notes. It then scrolls the score view so that this column sits at the horizontal center. It
 * reads and changes the notes array and scroll offset of the shared score view, then invalidates
 * the view so it is redrawn.
 */
package app.ui.handlers;

import app.util.AppUtils;
import app.model.NoteProperties;
import app.editor.ScoreEditor;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.ui.editor.ScoreView;

/**
 * Highlights the notes at the given position and centers the score view on
 * that position.
 */
public class EditorRedrawRunnable implements Runnable {

    public final EditorActivity.EditorScoreHolder holder;
    public final int position;

    public EditorRedrawRunnable(EditorActivity.EditorScoreHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        ScoreView scoreView = holder.activity.scoreView;
        ScoreEditor scoreLayout = scoreView.scoreLayout;
        NoteProperties[][] notes = scoreView.notes;

        // highlight the notes at the position, clear the rest
        try {
            // Every staff is scanned with the length of the first row, so all rows must be at
            // least that long.
            for (int staff = 0; staff < notes.length; staff++) {
                for (int pos = 0; pos < notes[0].length; pos++) {
                    if (pos == position) {
                        if (notes[staff][pos] != null) {
                            NoteProperties note;
                            // At a rest, the note before it in the same staff is highlighted
                            // instead. If there is none, nothing is marked for that staff. Because
                            // pos goes up, that earlier note was already set to false at its own
                            // column and now stays true.
                            if (notes[staff][pos].rest) {
                                note = AppUtils.findPreviousNote(notes, staff, pos);
                                if (note == null) {
                                    continue;
                                }
                            } else {
                                note = notes[staff][pos];
                            }
                            note.highlighted = true;
                        }
                    } else if (notes[staff][pos] != null) {
                        notes[staff][pos].highlighted = false;
                    }
                }
            }
        } catch (Exception e) {
            // If anything fails while marking notes, every highlight is cleared instead of leaving
            // a partial state.
            scoreLayout.clearHighlights(notes);
        }

        float centerWidth = scoreView.viewWidth / 2.0F;
        // shift the x-position of current note to the view center
        int noteX = (position >= 0
                && position < scoreView.scoreLayout.noteXs.length) ?
                scoreView.scoreLayout.noteXs[position] :
                scoreView.scoreLayout.noteXs[0];
        // Example: with viewWidth 1000 and noteX 800, shiftX is 500 - 800 = -300. The score moves
        // 300 px left, which puts the note at the center.
        scoreView.shiftX = centerWidth - noteX;
        scoreView.invalidate();
    }

}
