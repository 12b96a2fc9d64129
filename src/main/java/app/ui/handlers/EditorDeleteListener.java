package app.ui.handlers;

import app.util.AppUtils;
import android.view.View;

import app.model.Exercise;
import app.model.NoteProperties;
import app.editor.ScoreEditor;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.ui.editor.ScoreView;

/**
 * Listener: "Delete Note" button. Removes the note at the current
 * selection and updates the rest of the score.
 */
public final class EditorDeleteListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorDeleteListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ScoreView sv = activity.scoreView;
        if (sv.hasSelection()) {
            ScoreEditor se = sv.scoreLayout;
            NoteProperties[][] notes = sv.notes;
            Exercise[] figuredBasses = sv.figuredBasses;
            // selectedPosition holds staff then position, indexing notes[staff][position].
            int x = sv.selectedPosition[0];
            int y = sv.selectedPosition[1];
            boolean clear = false;
            NoteProperties currentNote = notes[x][y];
            if (currentNote != null) {
                clear = true;
                // A note fills several slots, and every slot from y up to its type's length is
                // cleared. Example: length 4 at y 8 clears slots 8 to 11.
                int length = AppUtils.getNoteSubdivision(currentNote.noteType);
                for (int i = y; i < y + length; i++) {
                    notes[x][i] = null;
                }

                // Later notes in the measure of y are shifted by -1. Rests are then refilled only
                // when the editor is interactive and the staff is not enabled.
                se.groupRests(notes, se.measureIndexAt(y), x, -1);
                // Later notes of the measure show again the alterations they are heard with.
                se.updateAccidentals(notes, x, y);

                if (se.interactive && !se.voiceEnabled[x]) {
                    se.copyNotesToStaves(notes, y, x);
                }

                se.clearEmptyTexts(notes, figuredBasses, y);
            }
            // The selection is cleared only after an actual deletion. editorListener must be an
            // EditorNoteSelectionListener here, or the cast fails.
            if (clear && sv.editorListener != null) {
                sv.clearSelection();
                ((EditorNoteSelectionListener) sv.editorListener).onNoteSelected(-1, -1);
            }
            sv.invalidate();
        }
    }
}
