package app.ui.handlers;

import app.util.AppUtils;
import android.view.View;

import app.model.FiguredBass;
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
        ScoreView scoreView = activity.scoreView;
        if (scoreView.hasSelection()) {
            ScoreEditor scoreLayout = scoreView.scoreLayout;
            NoteProperties[][] notes = scoreView.notes;
            FiguredBass[] figuredBasses = scoreView.figuredBasses;
            // selectedPosition holds staff then column, indexing notes[staff][column].
            int staff = scoreView.selectedPosition[0];
            int column = scoreView.selectedPosition[1];
            boolean clear = false;
            NoteProperties currentNote = notes[staff][column];
            if (currentNote != null) {
                clear = true;
                // A note fills several slots, and every slot from column up to its type's length is
                // cleared. Example: length 4 at column 8 clears slots 8 to 11.
                int length = AppUtils.getNoteSubdivision(currentNote.noteType);
                for (int i = column; i < column + length; i++) {
                    notes[staff][i] = null;
                }

                // Later notes in the measure of column are shifted by -1. Rests are then refilled only
                // when the editor is interactive and the staff is not enabled.
                scoreLayout.groupRests(notes, scoreLayout.measureIndexAt(column), staff, -1);
                // Later notes of the measure show again the alterations they are heard with.
                scoreLayout.updateAccidentals(notes, staff, column);

                if (scoreLayout.interactive && !scoreLayout.voiceEnabled[staff]) {
                    scoreLayout.copyNotesToStaves(notes, column, staff);
                }

                scoreLayout.clearEmptyTexts(notes, figuredBasses, column);
            }
            // The selection is cleared only after an actual deletion.
            if (clear && scoreView.editorListener != null) {
                scoreView.clearSelection();
                scoreView.editorListener.onNoteSelected(-1, -1);
            }
            scoreView.invalidate();
        }
    }
}
