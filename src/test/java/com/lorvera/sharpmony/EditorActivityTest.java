/*
 * Works EditorActivity the way the app launches it. Each test writes a score file with
 * MusicXmlBuilder and opens the editor with an intent whose flag extras are given by resource
 * name. The tests then drive the editor with button clicks, navigation items and synthetic touches
 * on ScoreView. They check the note grid, saved files, the MIDI file, dialogs and rows in the
 * local database. After every action the main looper is idled, because click, touch and dialog
 * work runs there. flushTasks() and waitFor() cover work that finishes on other threads.
 */
package com.lorvera.sharpmony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import org.robolectric.shadows.ShadowDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.editor.ScoreEditor;
import app.exercise.media.MusicXmlBuilder;
import app.exercise.media.MusicXmlParser;
import app.model.Composition;
import app.model.FiguredBassList;
import app.model.NoteProperties;
import app.model.NoteXml;
import app.model.ScoreConfig;
import app.model.ScoreData;
import app.music.notation.NoteValue;
import app.util.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.lorvera.sharpmony.data.local.ExerciseDb;
import com.lorvera.sharpmony.ui.editor.ScoreView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The score editor's jobs, through EditorActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() so a test can later pause, recreate or destroy the current editor.
     */
    private ActivityController<EditorActivity> controller;

    @Before
    public void logIn() throws ReflectiveOperationException {
        // User id 5 is stored before each test; the database queries below filter rows on it.
        LibraryStatics.reset();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_userid), 5).commit();
    }

    @After
    public void close() {
        // The database singleton is closed and cleared, so the next test's getInstance opens a
        // fresh one.
        if (ExerciseDb.instance != null) {
            ExerciseDb.instance.close();
            ExerciseDb.instance = null;
        }
    }

    // ---- helpers

    /** A blank score file as the new-exercise form writes it (4/4, two measures, two sharps). */
    private File blankScore(String file) {
        // Two measures, meter 2, key 2, major; export returns 0 on success.
        assertEquals(0, new MusicXmlBuilder().exportScore(new ScoreData(new ScoreConfig(2, 2, 2, "coral", true)),
                "Chorale", file, 1, app));
        return new File(app.getFilesDir(), file);
    }

    private Intent intent(String file, String... flags) {
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra(app.getString(R.string.extra_exercise_name), "Chorale")
                .putExtra(app.getString(R.string.extra_exercise_filename), file);
        for (String flag : flags) {
            // Each flag is a string resource name resolved at runtime. A misspelt name resolves to
            // id 0, and getString then throws Resources.NotFoundException.
            intent.putExtra(app.getString(app.getResources().getIdentifier(flag, "string", app.getPackageName())), true);
        }
        return intent;
    }

    private EditorActivity open(String file, String... flags) {
        return open(intent(file, flags));
    }

    private EditorActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible with the given
        // intent.
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Five-second deadline; each round sleeps and then idles the looper, so results posted to
        // the main thread get handled.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    private static void click(EditorActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void menu(EditorActivity a, int id) {
        // Calls the navigation listener directly with the menu's item, without opening the drawer.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    /** A finger on the score: moves to the cell of a column and staff position, then lifts. */
    private static void touch(ScoreView view, int column, int pitch, int voice, boolean move) {
        ScoreEditor layout = view.scoreLayout;
        // The view's shiftX is added to the laid-out column position, so a scrolled view is still
        // hit at the intended column.
        float x = layout.noteXs[column] + view.shiftX;
        // Voices 0 and 1 use the upper staff's line positions and voices 2 and 3 the lower,
        // indexed by staff position. Voice 3 at pitch 9 reads lowerLineYs[9].
        float y = (voice < 2 ? layout.upperLineYs : layout.lowerLineYs)[pitch];
        long t = SystemClock.uptimeMillis();
        // Insertion sends MOVE then UP and edit taps send DOWN then UP, both at one point and
        // time.
        view.onTouchEvent(MotionEvent.obtain(t, t, move ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static final int[] VOICES = {R.id.btn_voice_1, R.id.btn_voice_2, R.id.btn_voice_3, R.id.btn_voice_4};

    private static void insert(EditorActivity a, int voice, int column, int pitch) {
        // The voice button comes first so the note lands in that voice's row.
        click(a, VOICES[voice]);
        touch(a.scoreView, column, pitch, voice, true);
    }

    /** The note button opens the values, and a value is chosen. */
    private static void noteValue(EditorActivity a, int id) {
        click(a, R.id.btn_noteselector);
        click(a, id);
    }

    /** Waits for the AsyncTasks started so far, as the app's database writes run in them. */
    private static void flushTasks() throws Exception {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty marker
        // has run, every task queued before it is done. Idling then delivers their main-thread
        // callbacks, such as the save toasts.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        idle();
    }

    // ---- jobs

    @Test
    public void opensTheDraftFromItsBackupACachedCopyReadOnlyAndClosesOnAnUnreadableFile() throws Exception {
        File file = blankScore("draft.xml");
        EditorActivity editor = open("draft.xml", "extra_exercise_isnew");
        noteValue(editor, R.id.btn_note_quarter);
        // A quarter F in the soprano at column 0; the save below writes it along with the .bak.
        insert(editor, 0, 0, 7);
        menu(editor, R.id.nav_save);
        controller.pause().stop().destroy();
        assertTrue(new File(file.getPath() + ".bak").exists());

        // With the file gone, reopening must rebuild it from the backup and show the saved note.
        assertTrue(file.delete());
        EditorActivity reopened = open("draft.xml");
        assertTrue(file.exists());
        NoteProperties note = reopened.scoreView.notes[0][0];
        assertEquals(NoteValue.QUARTER, note.noteType);
        assertEquals(7, note.pitch);
        // soundingAlter 1: the key's sharp applies to this F.
        assertEquals(1, note.soundingAlter);
        // A score read from its file is laid out on the view's own height and width.
        assertEquals(reopened.scoreView.getHeight(), reopened.scoreView.scoreLayout.height);
        assertEquals(reopened.scoreView.getWidth(), reopened.scoreView.scoreLayout.width);
        // Recreated (turned), the editor lays out its kept notes, an unsaved one included.
        noteValue(reopened, R.id.btn_note_quarter);
        insert(reopened, 0, 2, 8);
        // recreate() destroys and rebuilds the activity as a configuration change does; the
        // unsaved note at column 2 must survive beside the saved one.
        controller.recreate();
        idle();
        assertEquals(8, controller.get().scoreView.notes[0][2].pitch);
        assertEquals(7, controller.get().scoreView.notes[0][0].pitch);
        controller.pause().stop().destroy();

        // A copy in the cache, opened read-only from cache, must show the same notes with note
        // input and save hidden.
        Files.copy(file.toPath(), new File(app.getCacheDir(), "cached.xml").toPath());
        EditorActivity cached = open("cached.xml", "extra_exercise_readonly", "extra_exercise_fromcache");
        assertEquals(7, cached.scoreView.notes[0][0].pitch);
        assertEquals(View.GONE, cached.findViewById(R.id.btn_noteselector).getVisibility());
        NavigationView nav = cached.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_save).isVisible());
        controller.pause().stop().destroy();

        // Neither the file nor a backup exists, so the editor finishes with the open error.
        EditorActivity broken = open("missing.xml");
        assertTrue(broken.isFinishing());
        assertEquals(app.getString(R.string.err_open_exercise), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchesWriteSelectRepitchAndDeleteNotesInTheChosenVoice() throws Exception {
        blankScore("write.xml");
        // Logs are cleared so the MidiDriver check below sees only this test's messages.
        ShadowLog.clear();
        EditorActivity editor = open("write.xml", "extra_exercise_isnew");
        ScoreView view = editor.scoreView;
        NoteProperties[][] notes = view.notes;
        // Two 4/4 measures make sixteen columns, eight per measure.
        assertEquals(16, notes[0].length);

        // A quarter F in the soprano takes the key's sharp (D major) and is heard through the driver.
        noteValue(editor, R.id.btn_note_quarter);
        insert(editor, 0, 0, 7);
        assertEquals(NoteValue.QUARTER, notes[0][0].noteType);
        assertTrue(notes[0][1].rest);
        assertEquals(1, notes[0][0].soundingAlter);
        // The rest of the measure is filled with a half rest at 2 and a quarter rest at 6: 2 + 4 +
        // 2 = 8 columns.
        assertEquals(NoteValue.REST_HALF, notes[0][2].noteType);
        assertEquals(NoteValue.REST_QUARTER, notes[0][6].noteType);
        // Polled because the driver message may be logged after the touch handling has returned.
        waitFor(() -> ShadowLog.getLogsForTag("MidiDriver").stream().anyMatch(l -> l.msg.equals("90 4E 7F")));

        // A natural written on the next F holds for the later F of the measure, not past the bar.
        click(editor, R.id.btn_acc_natural);
        insert(editor, 0, 2, 7);
        // The second click turns the natural off again, so column 4 is written with no sign (alter
        // -3, asserted below).
        click(editor, R.id.btn_acc_natural);
        insert(editor, 0, 4, 7);
        insert(editor, 0, 8, 7);
        assertEquals(0, notes[0][2].alter);
        assertEquals(-3, notes[0][4].alter);
        assertEquals(0, notes[0][4].soundingAlter);
        // Column 8 starts measure two, where the key's sharp applies again.
        assertEquals(1, notes[0][8].soundingAlter);

        // A dotted half in the bass, and no room for a whole note after it.
        click(editor, R.id.btn_note_half);
        click(editor, R.id.btn_note_dot);
        insert(editor, 3, 0, 9);
        assertEquals(NoteValue.HALF_DOT, notes[3][0].noteType);
        click(editor, R.id.btn_note_whole);
        // Column 2 lies inside the dotted half (columns 0 to 5), so the whole note is refused and
        // the cell stays a continuation.
        insert(editor, 3, 2, 9);
        assertEquals(NoteValue.HALF_DOT, notes[3][0].noteType);
        assertTrue(notes[3][2].rest);

        // Edit mode: a tap selects the soprano's first note, a tap higher re-pitches it, erase deletes it.
        click(editor, R.id.btn_edit);
        click(editor, VOICES[0]);
        touch(view, 0, 7, 0, false);
        // selectedPosition holds the voice, then the column.
        assertArrayEquals(new int[]{0, 0}, view.selectedPosition);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.submenu_edit).getVisibility());
        touch(view, 0, 5, 0, false);
        // A tap at another staff position while a note is selected moves that note there.
        assertEquals(5, notes[0][0].pitch);
        // An accidental or value chosen while a note is selected changes it and ends the selection.
        click(editor, R.id.btn_acc_flat);
        assertEquals(-1, notes[0][0].alter);
        assertFalse(view.hasSelection());
        touch(view, 0, 5, 0, false);
        click(editor, R.id.btn_erase);
        // Erasing leaves a quarter rest of the same length in its place.
        assertEquals(NoteValue.REST_QUARTER, notes[0][0].noteType);
        assertFalse(view.hasSelection());
        touch(view, 2, 7, 0, false);
        noteValue(editor, R.id.btn_note_eighth);
        assertEquals(NoteValue.EIGHTH, notes[0][2].noteType);
        // Shortening the quarter at column 2 to an eighth fills column 3 with an eighth rest.
        assertEquals(NoteValue.REST_EIGHTH, notes[0][3].noteType);
        assertFalse(view.hasSelection());
    }

    @Test
    public void valueChangesKeepTheShownAlterationWithTheOneHeard() {
        blankScore("alter.xml");
        EditorActivity editor = open("alter.xml", "extra_exercise_isnew");
        ScoreView view = editor.scoreView;
        NoteProperties[][] notes = view.notes;
        // In each measure of D major, an F natural and a later F that keeps it.
        noteValue(editor, R.id.btn_note_quarter);
        for (int column : new int[]{0, 8}) {
            // In each measure: natural on, F at the column, natural off, then an F two columns
            // later with no sign.
            click(editor, R.id.btn_acc_natural);
            insert(editor, 0, column, 7);
            click(editor, R.id.btn_acc_natural);
            insert(editor, 0, column + 2, 7);
        }
        // The first F erased, or made a rest, the later F shows the natural it is heard with.
        click(editor, R.id.btn_edit);
        touch(view, 0, 7, 0, false);
        click(editor, R.id.btn_erase);
        // Erasing the F that carried the natural moves the natural onto the later F (alter 0), so
        // what is shown still matches what is heard.
        assertEquals(0, notes[0][2].alter);
        // Rest mode on: choosing a value for the selected note turns it into a rest of that value.
        click(editor, R.id.btn_rest);
        touch(view, 8, 7, 0, false);
        noteValue(editor, R.id.btn_note_quarter);
        assertEquals(NoteValue.REST_QUARTER, notes[0][8].noteType);
        assertEquals(0, notes[0][10].alter);
        // The tenor's whole rest made a quarter note is heard as the F sharp it shows.
        click(editor, R.id.btn_rest);
        click(editor, VOICES[2]);
        // In a blank score, column 0 at staff position 13 on the lower staff is the tenor's whole
        // rest.
        touch(view, 0, 13, 2, false);
        noteValue(editor, R.id.btn_note_quarter);
        assertEquals(NoteValue.QUARTER, notes[2][0].noteType);
        assertEquals(1, notes[2][0].soundingAlter);
    }

    @Test
    public void aBlockedVoiceStaysBlocked() {
        blankScore("solution.xml");
        EditorActivity editor = open(intent("solution.xml", "extra_exercise_isproposed")
                .putExtra(app.getString(R.string.extra_exercise_blocked_voice), 3)
                .putExtra(app.getString(R.string.extra_exercise_statement), "Harmonise the bass"));
        // Voice index 3 (the bass) is blocked: its button is hidden, and clicking it leaves voice
        // index 2 selected.
        assertEquals(View.GONE, editor.findViewById(R.id.btn_voice_4).getVisibility());
        click(editor, R.id.btn_voice_4);
        assertEquals(2, editor.voice);
        // A long press opens the voice submenu; a plain click then moves to voice index 1.
        editor.findViewById(R.id.btn_voiceselector).performLongClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.submenu_voiceselector).getVisibility());
        click(editor, R.id.btn_voiceselector);
        assertEquals(1, editor.voice);
        // A solution shows its statement, read-only.
        menu(editor, R.id.nav_view_statement);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("fragment_view_statement"));
    }

    @Test
    public void aDraftChangesTheValueOfANoteInAVoiceClosedToInput() {
        ScoreConfig config = new ScoreConfig(2, 2, 2, "coral", true);
        NoteProperties[][] grid = AppUtils.createNoteGrid(config);
        // An alto quarter at column 0 with its continuation cell, written before the draft opens.
        grid[1][0] = new NoteProperties(NoteValue.QUARTER, 7, 1, -3, 0, 0, 0, false);
        grid[1][1] = new NoteProperties(NoteValue.QUARTER, 7, 1, true);
        assertEquals(0, new MusicXmlBuilder().exportScore(new ScoreData(config, grid, AppUtils.createFiguredBassCells(config)),
                "Chorale", "given.xml", 1, app));
        // A draft takes input in its given voice (the bass) alone, and free edit reaches the others.
        EditorActivity draft = open(intent("given.xml", "extra_exercise_isproposed", "extra_exercise_isproposed_draft")
                .putExtra(app.getString(R.string.extra_exercise_blocked_voice), 3));
        click(draft, R.id.btn_edit);
        // The tap is on the upper staff in voice 1, outside the draft's input voice, yet free edit
        // selects it.
        touch(draft.scoreView, 0, 7, 1, false);
        assertArrayEquals(new int[]{1, 0}, draft.scoreView.selectedPosition);
        noteValue(draft, R.id.btn_note_eighth);
        assertEquals(NoteValue.EIGHTH, draft.scoreView.notes[1][0].noteType);
    }

    @Test
    public void figuredBassDialogOffersThePaletteAndAsksBeforeReusingTheSameFigures() throws Exception {
        String json = "{\"id\":1,\"figuredbasses\":["
                + "{\"id\":1,\"chord_id\":1,\"chord_name\":\"I\",\"chord_description\":\"Tonic\",\"inversion_name\":\"6\","
                + "\"inversion_description\":\"First\",\"figures\":[{\"figure\":1,\"number\":6}]},"
                + "{\"id\":2,\"chord_id\":5,\"chord_name\":\"V\",\"chord_description\":\"Dominant\",\"inversion_name\":\"6\","
                + "\"inversion_description\":\"First\",\"figures\":[{\"figure\":2,\"number\":6}]}]}";
        // Both palette entries use figure number 6, which is what makes saving V 6 ask about I 6.
        FiguredBassList palette = new Gson().fromJson(json, FiguredBassList.class);
        // The palette is stored off the main thread, and the test waits up to ten seconds for it.
        Executors.newSingleThreadExecutor().submit(() ->
                ExerciseDb.getInstance(app).getPaletteDao().populate(palette.getFiguredBasses()))
                .get(10, TimeUnit.SECONDS);
        blankScore("fb.xml");
        EditorActivity editor = open("fb.xml");
        noteValue(editor, R.id.btn_note_quarter);
        insert(editor, 3, 0, 9);
        click(editor, R.id.btn_edit);
        // Edit mode, then a tap on the bass note selects it for the figured bass dialog.
        touch(editor.scoreView, 0, 9, 3, false);

        click(editor, R.id.btn_figuredbass);
        DialogFragment fragment = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("fragment_figured_bass");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The chord spinner fills asynchronously, so the test waits until it holds three entries.
        waitFor(() -> ((Spinner) dialog.findViewById(R.id.spn_tipo_acorde)).getCount() == 3);
        ((Spinner) dialog.findViewById(R.id.spn_tipo_acorde)).setSelection(2);
        idle();
        // Choosing index 2 loads that chord's figures into the first figure field.
        waitFor(() -> ((EditText) dialog.findViewById(R.id.edt_figure1)).getText().toString().equals("6"));

        // "V 6" has the figures of "I 6": the dialog asks, and yes takes the existing chord.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question names the chord that already has these figures, by its description.
        assertTrue(shadowOf(ask).getMessage().toString().contains("Tonic"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes keeps the existing chord, so the stored mode is I-6.
        assertEquals("I-6", editor.scoreView.figuredBasses[0].mode);
        assertEquals(Integer.valueOf(6), editor.scoreView.figuredBasses[0].figures.get(0).number);
        // The score, its figures in the Bravura font included, draws without closing the editor.
        ScoreView view = editor.scoreView;
        // Drawing onto a bitmap of the view's size runs the whole paint path; an exception there
        // would fail the test.
        view.draw(new Canvas(Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void playbackWritesTheMidiFileHighlightsTheColumnAndStopsOnASecondPress() throws Exception {
        // Stored before the editor opens, so playback uses speed 100.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_editor_player_speed), 100).commit();
        // Every source reports a 60-second duration, so the shadow player can prepare and play the
        // written file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        blankScore("play.xml");
        EditorActivity editor = open("play.xml");
        noteValue(editor, R.id.btn_note_quarter);
        insert(editor, 0, 0, 7);
        insert(editor, 0, 2, 8);
        insert(editor, 3, 0, 13);

        click(editor, R.id.btn_listen);
        assertTrue(editor.playing);
        // Kept to check later that starting a new playback releases it.
        MediaPlayer first = editor.scorePlayer.player;
        byte[] midi = Files.readAllBytes(new File(app.getCacheDir(), "temp.mid").toPath());
        // Header: format 1, two tracks, 480 ticks per quarter.
        assertArrayEquals(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0x01, (byte) 0xE0},
                Arrays.copyOf(midi, 14));
        // hex() returns the whole first track chunk, its 8-byte chunk header included.
        String track1 = hex(midi, 14);
        // 4/4, D major, 600000 us per beat (100 bpm), piano, then F#5 at 0 for 479 ticks and E5 at 480.
        assertTrue(track1, track1.startsWith("4D54726B"));
        assertTrue(track1, track1.contains("00FF580404021808" + "00FF59020200" + "00FF51030927C0" + "00C000"
                + "00904E50" + "835F904E00" + "0190" + "4C50"));
        assertTrue(track1, track1.endsWith("00FF2F00"));
        // The second chunk starts after the 14-byte file header plus the first chunk's 8-byte
        // header and body. Characters 8 to 16 of the first chunk's hex are its four length bytes.
        String track2 = hex(midi, 14 + 8 + (int) Long.parseLong(track1.substring(8, 16), 16));
        // The bass B2 (pitch 13 on the bass staff) sounds in the second track.
        assertTrue(track2, track2.contains("00FF59020200" + "00C000" + "00902F50"));

        // Waits until playback highlights the note in the first column.
        waitFor(() -> editor.scoreView.notes[0][0].highlighted);
        click(editor, R.id.btn_listen);
        assertFalse(editor.playing);
        assertEquals(R.drawable.ic_play, shadowOf(((ImageButton) editor.findViewById(R.id.btn_listen))
                .getDrawable()).getCreatedFromResId());
        // Leaving the editor stops it too.
        click(editor, R.id.btn_listen);
        assertTrue(editor.playing);
        // The player of the first playback was freed when the second one began.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Pausing the activity has to stop playback.
        controller.pause();
        idle();
        assertFalse(editor.playing);
    }

    private static String hex(byte[] bytes, int from) {
        StringBuilder sb = new StringBuilder();
        // Chunk size is 8 header bytes (four-letter id and length) plus the big-endian length at
        // from+4 to from+7. The top byte is widened to long before the 24-bit shift, so a high bit
        // cannot turn the length negative. Length bytes 00 00 00 2A give 50 bytes.
        int length = 8 + (int) (((bytes[from + 4] & 0xFFL) << 24) | ((bytes[from + 5] & 0xFF) << 16)
                | ((bytes[from + 6] & 0xFF) << 8) | (bytes[from + 7] & 0xFF));
        for (int i = from; i < from + length; i++) {
            // Two uppercase hex digits per byte, matching the expected strings.
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    @Test
    public void theTempoDialogKeepsTheSpeedWithin20And300() {
        blankScore("tempo.xml");
        EditorActivity editor = open("tempo.xml");
        // Each pair is the typed text and the value shown after done. Above 300 clamps to 300,
        // below 20 clamps to 20, text that is not a number becomes 120, and a value in range
        // stays.
        String[][] cases = {{"500", "300"}, {"5", "20"}, {"abc", "120"}, {"95", "95"}};
        for (String[] c : cases) {
            editor.findViewById(R.id.btn_listen).performLongClick();
            idle();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager()
                    .findFragmentByTag("fragment_tempo")).getDialog();
            EditText bpm = dialog.findViewById(R.id.edt_bpm);
            bpm.setText(c[0]);
            // The done action runs the field's check, so the corrected text shows before OK is
            // pressed.
            bpm.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(c[1], bpm.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // OK stores the corrected speed in preferences.
            assertEquals(Integer.parseInt(c[1]), AppUtils.getPlayerSpeed(app));
        }
    }

    @Test
    public void saveWritesTheFileAndItsBackupAddsTheDraftOnceAndLeavingAsksFirst() throws Exception {
        File file = blankScore("save.xml");
        EditorActivity editor = open("save.xml", "extra_exercise_isnew");
        // Turns voice colouring off in preferences (read with a default of true) and in the view's
        // flag.
        menu(editor, R.id.nav_color_voices);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_editor_color_voice), true));
        assertFalse(editor.scoreView.colorVoices);

        noteValue(editor, R.id.btn_note_quarter);
        insert(editor, 2, 4, 10);
        // With an unsaved note, back asks first; the negative answer keeps the editor open.
        editor.onBackPressed();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());

        // Saved twice, yet the local table must hold exactly one row for this user and file.
        menu(editor, R.id.nav_save);
        menu(editor, R.id.nav_save);
        flushTasks();
        assertEquals(app.getString(R.string.msg_exercise_save_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(file.getPath() + ".bak").exists());
        Composition saved;
        try (FileInputStream in = new FileInputStream(file)) {
            saved = new MusicXmlParser(true).parseScore(in);
        }
        // File voice 3 is grid row 2, the tenor; column 4 lies in measure 1.
        NoteXml tenor = saved.notes.stream().filter(n -> n.voice == 3 && !n.isRest).findFirst().get();
        assertEquals(NoteValue.QUARTER, tenor.noteType);
        assertEquals(10, tenor.pitch);
        assertEquals(1, tenor.measure);
        assertEquals(1, count("exercise_local WHERE user_id = 5 AND filename = 'save.xml'"));

        // Turned once saved, the editor is no longer new and keeps its file when left.
        controller.recreate();
        idle();
        editor = controller.get();
        // Export starts a chooser wrapping an ACTION_SEND intent.
        menu(editor, R.id.nav_export);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Once saved, back finishes at once without asking, and the file stays.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(file.exists());

        // A teacher's new proposal is saved as a proposed-exercise row.
        blankScore("p_save.xml");
        EditorActivity proposal = open(intent("p_save.xml", "extra_exercise_isnew", "extra_exercise_isproposed",
                "extra_exercise_isproposed_draft").putExtra(app.getString(R.string.extra_exercise_statement), "Given bass"));
        // A proposal gets its own message and goes to pexercise_local rather than exercise_local.
        menu(proposal, R.id.nav_save);
        flushTasks();
        assertEquals(app.getString(R.string.msg_pexercise_save_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("pexercise_local WHERE user_id = 5 AND filename = 'p_save.xml'"));

        // Reopened from its row, the proposal's statement is edited and stored.
        int id = number("SELECT id FROM pexercise_local WHERE filename = 'p_save.xml'");
        controller.pause().stop().destroy();
        // Reopened with the row id, so the statement is loaded from that row.
        EditorActivity draft = open(intent("p_save.xml", "extra_exercise_isproposed", "extra_exercise_isproposed_draft")
                .putExtra(app.getString(R.string.extra_exercise_id), id));
        menu(draft, R.id.nav_edit_statement);
        AlertDialog edit = (AlertDialog) ((DialogFragment) draft.getSupportFragmentManager()
                .findFragmentByTag("fragment_edit_statement")).getDialog();
        EditText statement = edit.findViewById(R.id.edt_statement);
        // The statement reaches the field asynchronously from the database.
        waitFor(() -> statement.getText().toString().equals("Given bass"));
        statement.setText("Given soprano");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the database update before it is read back.
        flushTasks();
        assertEquals(1, count("pexercise_local WHERE id = " + id + " AND statement = 'Given soprano'"));
    }

    private int count(String where) throws Exception {
        // Prefixes SELECT COUNT(*) FROM to the given table and condition.
        return number("SELECT COUNT(*) FROM " + where);
    }

    private int number(String sql) throws Exception {
        // The query runs on a new single-thread executor off the main thread, with a ten-second
        // limit. moveToFirst and getInt(0) read the first column of the first row.
        return Executors.newSingleThreadExecutor().submit(() -> {
            try (Cursor c = ExerciseDb.getInstance(app).query(sql, null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        }).get(10, TimeUnit.SECONDS);
    }
}
