/*
 * Checks that a score written by MusicXmlBuilder and read back by MusicXmlParser keeps its
 * settings, every note head, rest, tie, accidental and lock, and its figured bass. score() builds
 * a two-bar grid the way the editor leaves it, using put() for each head and its continuation
 * cells. The first test exports that grid, parses the file and compares two maps keyed by voice
 * and column: one built from the grid, one rebuilt from the parsed notes. The other tests cover a
 * note whose value must come from its duration, and a rename that must leave the file parseable.
 * All file work goes by name through the application's files directory.
 */
package app.exercise.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.model.Composition;
import app.model.FiguredBass;
import app.model.Figure;
import app.model.NoteProperties;
import app.model.NoteXml;
import app.model.Phrase;
import app.model.ScoreConfig;
import app.model.ScoreData;
import app.music.notation.NoteValue;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MusicXmlRoundTripTest {

    /**
     * Robolectric's application; its files directory is where export, parse() and the renamer find
     * the same file by name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A grid cell as the editor leaves it: the head, then continuation cells flagged rest. */
    private static void put(NoteProperties[][] grid, int row, int col, NoteValue type, int pitch,
                            int tie, int accidental, boolean locked) {
        grid[row][col] = new NoteProperties(type, pitch, tie, accidental, 0, 0, 0, locked);
        // Continuation cells run from the column after the head up to the note's length in
        // columns. A HALF_DOT at column 2 fills columns 3 to 7, so the next head can sit at column
        // 8.
        for (int c = col + 1; c < col + AppUtils.getNoteSubdivision(type); c++) {
            grid[row][c] = new NoteProperties(type, pitch, tie, true);
        }
    }

    private static Figure figure(String prefix, Integer number, String suffix) {
        Figure f = new Figure();
        f.accidental = prefix;
        f.number = number;
        f.figureSuffix = suffix;
        return f;
    }

    private static String describe(Figure f) {
        return f.accidental + "/" + f.number + "/" + f.figureSuffix;
    }

    /** Two bars of 4/4 in B flat minor holding each case the file must carry back. */
    private ScoreData score() {
        // Read back later as measures, meter type, key signature, exercise type and major mode:
        // two bars, meter 2, key -2, minor.
        ScoreConfig config = new ScoreConfig(2, 2, -2, "armonizacion", false);
        // Four voice rows by sixteen columns; the test counts eight columns per measure, so
        // columns 8 to 15 are bar two.
        NoteProperties[][] grid = new NoteProperties[4][16];
        // Soprano: tie and sharp, a locked dotted half, a flat whole.
        put(grid, 0, 0, NoteValue.QUARTER, 10, 1, 1, false);
        put(grid, 0, 2, NoteValue.HALF_DOT, 12, 0, -3, true);
        put(grid, 0, 8, NoteValue.WHOLE, 9, -1, -1, false);
        // Alto: a written rest, a natural, then silence to the bar end and an empty bar.
        put(grid, 1, 0, NoteValue.REST_HALF, -1, 0, -3, false);
        // Columns 5 to 15 stay null, so the builder must write rests for the rest of bar one and
        // all of bar two; every bar read back has to add up to eight columns.
        put(grid, 1, 4, NoteValue.EIGHTH, 14, 0, 0, false);
        // Tenor: 5 and 7 eighths of silence before a note.
        put(grid, 2, 5, NoteValue.EIGHTH, 8, 0, -3, false);
        // The quarter covers columns 6 and 7, leaving columns 8 to 14 empty before the eighth at
        // 15.
        put(grid, 2, 6, NoteValue.QUARTER, 7, 2, 2, false);
        put(grid, 2, 15, NoteValue.EIGHTH, 6, -2, -2, false);
        // Bass: figures on notes after empty cells and after a long note.
        put(grid, 3, 2, NoteValue.QUARTER, 10, 0, -3, false);
        // The half at 4 and the dotted half at 8 put the later bass heads at columns 4 and 14,
        // where the figures below are attached.
        put(grid, 3, 4, NoteValue.HALF, 12, 0, -3, false);
        put(grid, 3, 8, NoteValue.HALF_DOT, 11, 0, -3, false);
        put(grid, 3, 14, NoteValue.QUARTER, 13, 0, 1, false);
        FiguredBass[] cells = new FiguredBass[16];
        // Figures go in the cell of their bass note's column; the string is what the parser
        // returns as the phrase mode.
        cells[2] = new FiguredBass(new ArrayList<>(Arrays.asList(figure(null, 6, null),
                figure("sharp", 4, "cross"))), 0, "V6");
        cells[4] = new FiguredBass(new ArrayList<>(Arrays.asList(figure("flat", 5, null))), 0, "I");
        // Column 14 is column 6 of bar two, hence the expected key 2@6.
        cells[14] = new FiguredBass(new ArrayList<>(Arrays.asList(figure(null, 7, null))), 0, "V7");
        return new ScoreData(config, grid, cells);
    }

    private Composition parse(String fileName) throws Exception {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            // A new parser for each read; try-with-resources closes the stream even when parsing
            // throws.
            return new MusicXmlParser(false).parseScore(in);
        }
    }

    @Test
    public void savedScoreOpensTheSame() throws Exception {
        ScoreData score = score();
        // Export returns 0 on success and leaves a .bak copy beside the file.
        assertEquals(0, new MusicXmlBuilder().exportScore(score, "Round trip", "rt.xml", 0, context));
        assertTrue(new File(context.getFilesDir(), "rt.xml.bak").exists());
        Composition back = parse("rt.xml");

        assertEquals(2, back.config.measures);
        assertEquals(2, back.config.meterType);
        assertEquals(-2, back.config.keySignature);
        assertEquals(false, back.config.majorMode);
        assertEquals("armonizacion", back.config.exerciseType);

        // Every head of the grid, at its column, with type, pitch, tie, accidental and lock.
        Map<String, String> expected = new TreeMap<>();
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 16; col++) {
                NoteProperties n = score.notes[row][col];
                if (n != null && !n.rest) {
                    boolean rest = AppUtils.isRestType(n.noteType);
                    // Keys are the one-based voice and the absolute column. Grid rests are
                    // described by length only, so a REST_HALF becomes rest 4. Notes pair the
                    // grid's soundingAlter with the parsed alter and the grid's alter with the
                    // parsed accidental; the round trip has to keep that pairing.
                    expected.put((row + 1) + "@" + col, rest ? "rest " + AppUtils.getNoteSubdivision(n.noteType)
                            : n.noteType + " p" + n.pitch + " tie" + n.soundingAlter + " acc" + n.alter + " " + n.locked);
                }
            }
        }
        Map<String, String> actual = new TreeMap<>();
        // Running column count for each voice and measure: a parsed note starts where the previous
        // one in its bar ended, so parse order gives its column.
        Map<String, Integer> filled = new HashMap<>();
        for (NoteXml n : back.notes) {
            String bar = n.voice + "/" + n.measure;
            int start = filled.getOrDefault(bar, 0);
            int length = AppUtils.getNoteSubdivision(n.noteType);
            filled.put(bar, start + length);
            // Example: a bar-two note with start 6 gets the key voice@14.
            String key = n.voice + "@" + ((n.measure - 1) * 8 + start);
            if (n.isRest) {
                // Rests written for silence carry no accidental.
                assertEquals(key, -3, n.accidental);
                // Only rests that have a grid head at the same column enter the map. Rests that
                // fill silence still count toward the bar but are left out of the comparison.
                if (expected.containsKey(key)) {
                    actual.put(key, "rest " + length);
                }
            } else {
                actual.put(key, n.noteType + " p" + n.pitch + " tie" + n.alter + " acc" + n.accidental + " " + n.locked);
            }
        }
        assertEquals(expected, actual);
        // Every bar that has parsed notes must total eight columns, so the filling rests neither
        // overrun the bar nor leave a gap.
        for (Map.Entry<String, Integer> bar : filled.entrySet()) {
            assertEquals(bar.getKey(), 8, (int) bar.getValue());
        }

        // Figures under the bass note of their column, with their mode.
        Map<String, String> figures = new TreeMap<>();
        for (Phrase p : back.figuredBasses) {
            StringBuilder text = new StringBuilder(p.mode);
            for (Figure f : p.figures) {
                text.append(' ').append(describe(f));
            }
            // The key is the measure and the offset within it, in columns.
            figures.put(p.measure + "@" + p.offset, text.toString());
        }
        Map<String, String> expectedFigures = new TreeMap<>();
        expectedFigures.put("1@2", "V6 null/6/null sharp/4/cross");
        expectedFigures.put("1@4", "I flat/5/null");
        expectedFigures.put("2@6", "V7 null/7/null");
        assertEquals(expectedFigures, figures);
    }

    @Test
    public void aNoteWithoutATypeTakesItsValueFromItsDuration() throws Exception {
        // The note has no type element and the file has no divisions element, so the value must
        // come from duration 4 alone.
        String xml = "<score-partwise><part id=\"P1\"><measure number=\"1\"><attributes><time><beats>4</beats>"
                + "<beat-type>4</beat-type></time></attributes>"
                + "<note><pitch><step>C</step><octave>5</octave></pitch><duration>4</duration><voice>1</voice></note>"
                + "<figured-bass><figure><figure-number>6</figure-number></figure></figured-bass>"
                + "</measure></part></score-partwise>";
        Composition back = new MusicXmlParser(false).parseScore(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, back.notes.size());
        assertEquals(NoteValue.HALF, back.notes.get(0).noteType);
        // 10 is the pitch number the parser assigns to this C in octave 5.
        assertEquals(10, back.notes.get(0).pitch);
        // The figure after it stands after the half note.
        assertEquals(4, back.figuredBasses.get(0).offset);
    }

    @Test
    public void renameRewritesTheTitleInTheFile() throws Exception {
        assertEquals(0, new MusicXmlBuilder().exportScore(score(), "Old title", "rn.xml", 1, context));
        // Rewrites the stored file in place. The raw text is read next so the new title and the
        // DOCTYPE public identifier can both be checked.
        ScoreRenamer.renameExercise("rn.xml", "New title", context);
        String xml = new String(Files.readAllBytes(new File(context.getFilesDir(), "rn.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains(">New title</credit-words>"));
        assertTrue(xml, xml.contains("-//Recordare//DTD MusicXML 2.0 Partwise//EN"));
        // The rewritten file must still parse, with its measure count intact.
        assertEquals(2, parse("rn.xml").config.measures);
    }
}
