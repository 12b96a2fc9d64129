/*
 * Checks two ScoreEditor rules on a grid built by AppUtils.createNoteGrid. The first is that rests
 * regroup around inserted and deleted notes so that each measure stays full. The second is that
 * changing a note's accidental changes what later notes of the same pitch display. Both tests
 * build the editor through one helper and call its grid methods directly.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.NoteProperties;
import app.model.ScoreConfig;
import app.music.notation.NoteValue;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note-grid rules under the editor's touches. */
@RunWith(RobolectricTestRunner.class)
public class ScoreEditorTest {

    /**
     * Every editor gets the same four true flags, false and a 1000 by 2000 init; only the
     * ScoreConfig varies.
     */
    private static ScoreEditor editor(ScoreConfig config) {
        ScoreEditor editor = new ScoreEditor(RuntimeEnvironment.getApplication(), new boolean[]{true, true, true, true}, false);
        editor.init(1000, 2000, config);
        return editor;
    }

    @Test
    public void restsFillAroundAnInsertedNoteAndRefillTheMeasureWhenItIsDeleted() {
        // 6/8: six eighth slots per measure.
        ScoreEditor editor = editor(new ScoreConfig(2, 3, 0, "coral", true));
        NoteProperties[][] notes = AppUtils.createNoteGrid(editor.score);
        assertEquals(6, editor.slotsPerMeasure);
        // The quarter goes at column 1 of row 0 and spans columns 1 and 2, the two slots the
        // deletion below empties.
        editor.insertNote(notes, NoteValue.QUARTER, 1, 9, 0, 0, -3, false, false, true);
        // groupRests takes the measure number counted from 1 and then the row, so this call
        // regroups columns 0 to 5 of row 0.
        editor.groupRests(notes, 1, 0, -1);
        assertEquals(NoteValue.REST_EIGHTH, notes[0][0].noteType);
        assertTrue(notes[0][2].rest);
        // An odd column first takes an eighth, so the rest after the note is split.
        assertEquals(NoteValue.REST_EIGHTH, notes[0][3].noteType);
        assertEquals(NoteValue.REST_QUARTER, notes[0][4].noteType);
        // Column 6 starts measure 2, which this call leaves untouched.
        assertNull(notes[0][6]);

        // Deleted as the erase button does: its slots emptied, then the measure regrouped.
        notes[0][1] = notes[0][2] = null;
        editor.groupRests(notes, 1, 0, -1);
        // Columns 0 and 1 merge into one quarter rest, and column 2 takes an eighth beside the
        // eighth at 3 and the quarter at 4.
        assertEquals(NoteValue.REST_QUARTER, notes[0][0].noteType);
        assertEquals(NoteValue.REST_EIGHTH, notes[0][2].noteType);
        for (int column = 0; column < 6; column++) {
            assertTrue(notes[0][column] != null);
        }
        // An empty measure takes one rest: a dotted half only where the meter has six eighths.
        editor.groupRests(notes, 2, 1, -1);
        assertEquals(NoteValue.REST_HALF_DOT, notes[1][6].noteType);
        ScoreEditor common = editor(new ScoreConfig(1, 2, 0, "coral", true));
        NoteProperties[][] four = AppUtils.createNoteGrid(common.score);
        common.groupRests(four, 1, 3, -1);
        assertEquals(NoteValue.REST_WHOLE, four[3][0].noteType);
    }

    @Test
    public void aChangedAccidentalMakesTheLaterSamePitchShowWhatItSounds() {
        // C major; the second F sounds sharp, carried from the first, so it shows nothing at first.
        ScoreEditor editor = editor(new ScoreConfig(1, 2, 0, "coral", true));
        NoteProperties[][] notes = AppUtils.createNoteGrid(editor.score);
        editor.insertNote(notes, NoteValue.QUARTER, 0, 7, 0, 1, 1, false, false, true);
        editor.insertNote(notes, NoteValue.QUARTER, 2, 7, 0, 1, -3, false, false, true);
        editor.insertNote(notes, NoteValue.QUARTER, 4, 9, 0, 0, -3, false, false, true);
        assertEquals(-3, notes[0][2].alter);

        // Making the first F natural returns true, and the later F now displays its sharp as 1;
        // the note at column 4, of another pitch, keeps -3.
        assertTrue(editor.setNoteAlter(notes, 0, 0, 0));
        assertEquals(0, notes[0][0].soundingAlter);
        assertEquals(1, notes[0][2].alter);
        assertEquals(-3, notes[0][4].alter);
        // In D major the same natural shows on the F, and an F sharp there would show nothing.
        assertEquals(1, app.exercise.media.NoteChecker.checkThreshold(7, 0, 2));
        assertEquals(0, app.exercise.media.NoteChecker.checkThreshold(6, 0, 2));
    }
}
