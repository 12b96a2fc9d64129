/*
 * Drives NewexerciseActivity through its menu "create" action in Robolectric, with a user id
 * stored as the logged-in user. Each test fills in the form's fields, then calls create. Create
 * presses the action and then polls the main looper until the form either finishes or shows a
 * toast. The plain test reads the written MusicXML file back through MusicXmlParser to check the
 * score settings. The proposal test first puts a row in ExerciseDb, so that the name check has a
 * clash to find. The ExerciseDb singleton is closed and cleared after every test.
 */
package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.exercise.media.MusicXmlParser;
import app.model.ScoreConfig;
import app.model.Solution;

import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The new-exercise form, plain and as a teacher's proposal. */
@RunWith(RobolectricTestRunner.class)
public class NewexerciseActivityTest {

    /**
     * The Robolectric Application of the current test; preferences, strings and the files folder
     * all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws ReflectiveOperationException {
        // The statics are reset before the preference write, so that ViewModels made later read
        // this test's preferences, not an earlier one's.
        LibraryStatics.reset();
        // The user id 5 matches the first value given to the Solution inserted in the proposal
        // test, so that row's name counts as this user's.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_userid), 5).commit();
    }

    @After
    public void close() {
        // Closing the database and clearing the singleton makes the next test open a fresh
        // database for its own Application.
        if (ExerciseDb.instance != null) {
            ExerciseDb.instance.close();
            ExerciseDb.instance = null;
        }
    }

    /**
     * Runs every task that is pending on the main looper, which delivers results the form has
     * posted back to it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void text(NewexerciseActivity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** Presses "create" and waits for the name check to come back. */
    private static Intent create(NewexerciseActivity form) throws InterruptedException {
        // Counting the toasts first means that a toast left over from an earlier press is not
        // taken for this press's answer.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(form).clickMenuItem(R.id.action_new);
        long end = System.currentTimeMillis() + 5000;
        // The loop stops at the first of three events: the form finishes (success), a new toast
        // appears (refusal) or 5 seconds pass. Sleeping between idles gives the name check time to
        // finish off the main thread.
        while (!form.isFinishing() && ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        // Null when nothing was started, which is how a refused name shows up in the proposal
        // test.
        return shadowOf(form).getNextStartedActivity();
    }

    private ScoreConfig configOf(String file) throws Exception {
        // Opens the file that the form wrote into the app's files folder, using the file name
        // carried in the editor intent.
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), file))) {
            return new MusicXmlParser(true).parseScore(in).config;
        }
    }

    @Test
    public void theFormWritesABlankScoreAndOpensTheEditorOnIt() throws Exception {
        NewexerciseActivity form = Robolectric.buildActivity(NewexerciseActivity.class).setup().get();
        text(form, R.id.edt_exercisename, "Minuet in A");
        Spinner key = form.findViewById(R.id.spn_armadura);
        // Key position 3 labels the two radio buttons "A major" and "F# minor", and it comes back
        // as keySignature 3 in the written score.
        key.setSelection(3);
        idle();
        RadioButton minor = form.findViewById(R.id.radio_armadura_minor);
        assertEquals("A major", ((RadioButton) form.findViewById(R.id.radio_armadura_major)).getText().toString());
        assertEquals("F# minor", minor.getText().toString());
        minor.setChecked(true);
        form.findViewById(R.id.btn_mts_3_4).performClick();
        EditText measures = form.findViewById(R.id.edt_ncompases);
        measures.setText("35");
        // Pressing Done on 35 measures replaces the value with 20. The test then types 4, and 4 is
        // what the score ends up with.
        measures.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("20", measures.getText().toString());
        measures.setText("4");

        Intent editor = create(form);
        assertTrue(form.isFinishing());
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra(app.getString(R.string.extra_exercise_isnew), false));
        assertEquals("Minuet in A", editor.getStringExtra(app.getString(R.string.extra_exercise_name)));
        ScoreConfig config = configOf(editor.getStringExtra(app.getString(R.string.extra_exercise_filename)));
        assertEquals(4, config.measures);
        // The 3/4 meter button is stored as meterType 1, and the minor radio button is stored as
        // majorMode false.
        assertEquals(1, config.meterType);
        assertEquals(3, config.keySignature);
        assertFalse(config.majorMode);
    }

    @Test
    public void aProposalIsCheckedAndItsNameMustBeFreeForTheUser() throws Exception {
        // The insert runs on a single-thread executor, and the test blocks for up to 10 seconds
        // until it has completed.
        Executors.newSingleThreadExecutor().submit(() -> ExerciseDb.getInstance(app).getPexerciseLocalDao()
                .insert(new Solution(5, "Taken", "Statement", "p_taken.xml", 1, 0, null, null)))
                .get(10, TimeUnit.SECONDS);
        Intent intent = new Intent(app, NewexerciseActivity.class)
                .putExtra(app.getString(R.string.extra_exercise_isproposed), true);
        NewexerciseActivity form = Robolectric.buildActivity(NewexerciseActivity.class, intent).setup().get();

        // A name containing a slash, zero measures and an empty statement are all flagged by one
        // press. The errors are set at once, so no waiting is needed.
        text(form, R.id.edt_exercisename, "Bad/name");
        text(form, R.id.edt_ncompases, "0");
        shadowOf(form).clickMenuItem(R.id.action_new);
        assertNotNull(((EditText) form.findViewById(R.id.edt_exercisename)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.edt_ncompases)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.edt_statement)).getError());

        text(form, R.id.edt_exercisename, "Taken");
        text(form, R.id.edt_ncompases, "8");
        text(form, R.id.edt_statement, "Harmonise the bass");
        ((Spinner) form.findViewById(R.id.spn_voice)).setSelection(4);
        // "Taken" already belongs to user 5, so no activity is started, the form stays open and
        // the "exists" toast is shown.
        assertNull(create(form));
        assertFalse(form.isFinishing());
        assertEquals(app.getString(R.string.msg_exercisename_exists), ShadowToast.getTextOfLatestToast());

        text(form, R.id.edt_exercisename, "Free");
        Intent editor = create(form);
        assertTrue(editor.getBooleanExtra(app.getString(R.string.extra_exercise_isproposed_draft), false));
        assertEquals(3, editor.getIntExtra(app.getString(R.string.extra_exercise_blocked_voice), -1));
        assertEquals("Harmonise the bass", editor.getStringExtra(app.getString(R.string.extra_exercise_statement)));
        // Proposal files get the "p_" prefix, the same prefix as the inserted row's "p_taken.xml".
        assertTrue(editor.getStringExtra(app.getString(R.string.extra_exercise_filename)).startsWith("p_"));
    }
}
