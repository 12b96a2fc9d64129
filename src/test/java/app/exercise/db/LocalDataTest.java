/*
 * Tests the app's Room database: drafts and solutions kept per user, the stored palette, migration
 * of a version 1 file, the one-time user fix-up in MainActivity, and the request built from
 * proposed ids. Room refuses queries on the main thread, so direct DAO calls go through off(),
 * while the app's own AsyncTasks are waited for by flushTasks, which queues a marker behind them
 * on AsyncTask's serial executor. LiveData queries are read through await, which idles the main
 * looper until a predicate accepts the latest value. The database is a shared static instance, and
 * closeDatabase closes and clears it after each test.
 */
package app.exercise.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.async.ProposedIdsTask;
import app.exercise.viewmodel.PaletteRepository;
import app.exercise.viewmodel.SolutionRepository;
import app.exercise.viewmodel.ExerciseDraftRepository;
import app.model.ExerciseDraft;
import app.model.FiguredBassList;
import app.model.FiguredBassPair;
import app.model.Solution;
import app.net.model.ProposedExercisesResult;
import app.net.model.UserSession;
import app.ui.viewmodel.ExerciseContextHolder;
import app.ui.viewmodel.ProposedExercisesLoader;
import app.viewmodel.PaletteViewModel;
import app.viewmodel.ScoreListViewModel;
import app.viewmodel.SolutionViewModel;
import app.viewmodel.ProposedExercisesViewModel;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.lorvera.sharpmony.LibraryStatics;
import com.lorvera.sharpmony.MainActivity;
import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.data.local.ExerciseDb;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closing and nulling the shared instance keeps one test's open database from being reused by
     * the next.
     */
    @After
    public void closeDatabase() {
        if (ExerciseDb.instance != null) {
            ExerciseDb.instance.close();
            ExerciseDb.instance = null;
        }
    }

    private void logIn(int userId) {
        // Only the user id preference is set, which is what the view models here read as the
        // logged-in user.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_userid), userId).commit();
    }

    /** Runs a call off the main thread, as the app's AsyncTasks do (Room refuses the main thread). */
    private static <T> T off(Callable<T> call) throws Exception {
        // Waits at most 10 seconds; an exception thrown by the call reaches the caller wrapped in
        // ExecutionException, which aNameIsUniquePerUser relies on.
        return Executors.newSingleThreadExecutor().submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Waits for the AsyncTasks started so far (they share the serial executor). */
    private static void flushTasks() throws Exception {
        // The serial executor runs tasks in order, so the marker finishes only after every task
        // queued before it; idling the main looper afterwards then runs their onPostExecute steps.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(LiveData<T> live, Predicate<T> done) throws Exception {
        // Only the newest emitted value is kept, so the predicate always sees the latest state of
        // the query.
        AtomicReference<T> last = new AtomicReference<>();
        Observer<T> observer = last::set;
        live.observeForever(observer);
        try {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = last.get();
                if (value != null && done.test(value)) {
                    return value;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("LiveData never matched; last value " + value);
                }
                Thread.sleep(10);
            }
        } finally {
            // Removing the observer in finally stops it from receiving values after a timeout or
            // once a match is returned.
            live.removeObserver(observer);
        }
    }

    private static ExerciseDraft draft(int userId, String name, String file, Integer proposedId) {
        // Only user, name, file and proposed id matter to these tests; the other fields stay null.
        return new ExerciseDraft(userId, name, file, null, null, null, proposedId, null);
    }

    @Test
    public void draftsAreKeptPerUserAndFollowTheListsTasks() throws Exception {
        logIn(7);
        ScoreListViewModel model = new ScoreListViewModel(app);
        ExerciseLocalDao dao = model.repository.dao;
        // The editor's first save of a new draft, and a draft of another user with the same name.
        model.insertScore(draft(7, "Chorale", "a.xml", 40));
        model.insertScore(draft(7, "Bach", "b.xml", null));
        model.insertScore(draft(8, "Chorale", "c.xml", 41));
        flushTasks();

        List<ExerciseDraft> mine = await(model.scores, list -> list.size() == 2);
        assertEquals("Bach", mine.get(0).name);
        assertEquals("Chorale", mine.get(1).name);
        assertEquals("a.xml", mine.get(1).fileName);
        assertEquals(Integer.valueOf(40), mine.get(1).proposedId);
        assertEquals(Integer.valueOf(7), mine.get(1).userId);

        ExerciseDraft found = off(() -> model.findScore("Chorale"));
        assertEquals("a.xml", found.fileName);
        // Only 40 comes back, because Bach has no proposed id and the 41 draft belongs to user 8.
        assertEquals(List.of(40), off(() -> dao.findProposedIds(7)));

        // Rename (ExercisesLocalFragment), then delete after an upload.
        found.name = "Fugue";
        new ExerciseDraftRepository.UpdateExerciseTask(dao).execute(found);
        flushTasks();
        assertNull(off(() -> model.findScore("Chorale")));
        // The update keeps the row id, so this is a rename in place and not a delete plus insert.
        assertEquals(found.id, off(() -> model.findScore("Fugue")).id);
        model.deleteScore(found);
        flushTasks();
        await(model.scores, list -> list.size() == 1 && list.get(0).name.equals("Bach"));
        // User 8's Chorale is untouched by user 7's rename and delete.
        assertEquals("c.xml", off(() -> dao.findByUserAndName(8, "Chorale")).fileName);
    }

    @Test
    public void aNameIsUniquePerUser() throws Exception {
        ExerciseLocalDao dao = ExerciseDb.getInstance(app).getExerciseLocalDao();
        off(() -> { dao.insert(draft(7, "Same", "old.xml", null)); return null; });
        off(() -> { dao.insert(draft(7, "Other", "other.xml", null)); return null; });
        // Saving the name again for the same user replaces the row; renaming onto a taken name fails.
        off(() -> { dao.insert(draft(7, "Same", "new.xml", null)); return null; });
        assertEquals("new.xml", off(() -> dao.findByUserAndName(7, "Same")).fileName);
        ExerciseDraft other = off(() -> dao.findByUserAndName(7, "Other"));
        other.name = "Same";
        try {
            off(() -> { dao.update(other); return null; });
            fail("a user's second draft took a name already in use");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
        }
        // The failed update left the Other row exactly as it was.
        assertEquals("other.xml", off(() -> dao.findByUserAndName(7, "Other")).fileName);
    }

    @Test
    public void aStudentsSolutionsFollowTheListsTasks() throws Exception {
        logIn(5);
        SolutionViewModel model = new SolutionViewModel(app);
        ExerciseRecordDao dao = model.repository.dao;
        // EditorActivity's first save of a proposed exercise's draft.
        new SolutionRepository.InsertSolutionTask(dao)
                .execute(new Solution(5, "Cadence", "Write a cadence", "p_1.xml", 1, 2, null, null));
        new SolutionRepository.InsertSolutionTask(dao)
                .execute(new Solution(6, "Cadence", "Other student", "p_2.xml", 0, 0, null, null));
        flushTasks();

        List<Solution> mine = await(dao.findAllByUser(5), list -> list.size() == 1);
        Solution step = mine.get(0);
        assertEquals("Cadence", step.name);
        assertEquals("p_1.xml", step.fileName);
        assertEquals(Integer.valueOf(1), step.fbEditable);
        assertEquals(Integer.valueOf(2), step.blockedVoice);
        assertEquals(step.id, off(() -> dao.findByUserAndName(5, "Cadence")).id);

        // Rename (LocalExercisesFragment), then the statement editor reads it by id.
        step.name = "Half cadence";
        model.updateSolution(step);
        flushTasks();
        // findById emits again after the update, so the wait ends once the new name arrives, and
        // the statement is shown to survive the rename.
        Solution byId = await(dao.findById(step.id), s -> s.name.equals("Half cadence"));
        assertEquals("Write a cadence", byId.statement);

        // Delete (DeleteLocalClickListener, and after an upload).
        model.deleteSolution(byId);
        flushTasks();
        await(dao.findAllByUser(5), List::isEmpty);
        // Deleting student 5's solution leaves student 6's solution of the same name in place.
        assertNotNull(off(() -> dao.findByUserAndName(6, "Cadence")));
    }

    /**
     * Written the way the server sends a palette: two figured basses, the first with two figures,
     * one of them carrying a prefix.
     */
    private static final String PALETTE_1 = "{\"id\":1,\"figuredbasses\":["
            + "{\"id\":10,\"chord_id\":1,\"chord_name\":\"I\",\"chord_description\":\"Tonic\","
            + "\"inversion_name\":\"5/3\",\"inversion_description\":\"Root position\","
            + "\"figures\":[{\"figure\":1,\"number\":5},{\"figure\":2,\"prefix\":\"#\",\"number\":3}]},"
            + "{\"id\":11,\"chord_id\":5,\"chord_name\":\"V\",\"chord_description\":\"Dominant\","
            + "\"inversion_name\":\"6\",\"inversion_description\":\"First inversion\","
            + "\"figures\":[{\"figure\":3,\"number\":6}]}]}";

    /**
     * One bass with two figures, used to replace PALETTE_1.
     */
    private static final String PALETTE_2 = "{\"id\":2,\"figuredbasses\":["
            + "{\"id\":20,\"chord_id\":4,\"chord_name\":\"IV\",\"chord_description\":\"Subdominant\","
            + "\"inversion_name\":\"6/4\",\"inversion_description\":\"Second inversion\","
            + "\"figures\":[{\"figure\":4,\"number\":6},{\"figure\":5,\"number\":4}]}]}";

    private void storePalette(PaletteBase base, String json) throws Exception {
        // Gson parses the whole palette, but only its list of figured basses is passed to the save
        // task.
        FiguredBassList list = new Gson().fromJson(json, FiguredBassList.class);
        // As PaletteCallback stores the palette after login.
        new PaletteRepository.SavePaletteTask(base, list.getFiguredBasses()).execute();
        flushTasks();
    }

    @Test
    public void thePaletteIsStoredAndReadBackAsPairsWithTheirFigures() throws Exception {
        PaletteViewModel model = new PaletteViewModel(app);
        PaletteBase base = ExerciseDb.getInstance(app).getPaletteDao();
        storePalette(base, PALETTE_1);

        // FiguredBassDialog reads it through the view model.
        List<FiguredBassPair> pairs = await(model.repository.dao.getPalettes(), l -> l.size() == 2);
        FiguredBassPair tonic = pairs.get(0).bass.getChordName().equals("I") ? pairs.get(0) : pairs.get(1);
        assertEquals("Root position", tonic.bass.getInversionDescription());
        assertEquals(2, tonic.figures.size());
        assertEquals("#", tonic.figures.get(1).getPrefix());
        assertEquals(Integer.valueOf(3), tonic.figures.get(1).getNumber());
    }

    @Test
    public void populateReplacesTheOldPalette() throws Exception {
        PaletteBase base = ExerciseDb.getInstance(app).getPaletteDao();
        storePalette(base, PALETTE_1);
        storePalette(base, PALETTE_2);

        List<FiguredBassPair> pairs = await(base.getPalettes(), l -> l.size() == 1);
        assertEquals("IV", pairs.get(0).bass.getChordName());
        assertEquals(2, pairs.get(0).figures.size());
        Integer figures = off(() -> {
            try (android.database.Cursor c = ExerciseDb.instance.query("SELECT COUNT(*) FROM palette_figure", null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
        assertEquals(Integer.valueOf(2), figures);
    }

    @Test
    public void theFixUpGivesOnlyUserZeroDraftsToTheLoggedInUser() throws Exception {
        // Reset both here and in finally, so this activity run starts and ends from the same reset
        // static state.
        LibraryStatics.reset();
        ReplacementServer server = ReplacementServer.start(0, null);
        ActivityController<MainActivity> main = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            prefs.edit().putString(app.getString(R.string.pref_api_url), server.baseUrl()).commit();
            UserSession s = AppUtils.createApiService(null, app).login("student", "student-pass").execute().body();
            int uid = s.getUserId();
            prefs.edit().putString(app.getString(R.string.pref_access_token), s.getAccessToken())
                    .putInt(app.getString(R.string.pref_userid), uid)
                    .putString(app.getString(R.string.pref_username), "student")
                    .putString(app.getString(R.string.pref_userrole), s.getRole()).commit();
            ExerciseLocalDao dao = ExerciseDb.getInstance(app).getExerciseLocalDao();
            off(() -> {
                dao.insert(draft(0, "Old", "old.xml", null));
                // uid + 1 is a different, real user, so their draft must stay theirs.
                dao.insert(draft(uid + 1, "Theirs", "theirs.xml", null));
                return null;
            });

            // pref_last_version_code is not set, so MainActivity.onCreate runs its one-time fix-up.
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // The fix-up runs as background work after onCreate, so this polls up to 500 rounds,
            // flushing tasks and sleeping 10 ms each round.
            for (int i = 0; i < 500 && off(() -> dao.findByUserAndName(uid, "Old")) == null; i++) {
                flushTasks();
                Thread.sleep(10);
            }

            assertEquals("old.xml", off(() -> dao.findByUserAndName(uid, "Old")).fileName);
            assertNull(off(() -> dao.findByUserAndName(0, "Old")));
            assertEquals("theirs.xml", off(() -> dao.findByUserAndName(uid + 1, "Theirs")).fileName);
            assertNull(off(() -> dao.findByUserAndName(uid, "Theirs")));
            // The default of 0 would show the pref was never written.
            assertEquals(100071, prefs.getInt(app.getString(R.string.pref_last_version_code), 0));
        } finally {
            // The activity is torn down before the server stops.
            if (main != null) main.pause().stop().destroy();
            LibraryStatics.reset();
            server.stop();
        }
    }

    @Test
    public void aVersionOneDatabaseIsMigratedToVersionFive() throws Exception {
        File file = app.getDatabasePath("exercises_db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE exercise_local (id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, name TEXT NOT NULL, filename TEXT NOT NULL)");
        old.execSQL("CREATE UNIQUE INDEX index_exercise_local_name ON exercise_local (name)");
        old.execSQL("CREATE TABLE exercise_remote (id INTEGER, name TEXT NOT NULL, status INTEGER NOT NULL, sharpmony_editor INTEGER NOT NULL, PRIMARY KEY(id))");
        old.execSQL("INSERT INTO exercise_local (remote_id, name, filename) VALUES (12, 'Kept', 'kept.xml')");
        old.execSQL("INSERT INTO exercise_remote (id, name, status, sharpmony_editor) VALUES (3, 'Cloud', 1, 1)");
        // This version number is what makes Room apply the migrations from version 1 instead of
        // creating a fresh schema.
        old.setVersion(1);
        old.close();

        ExerciseDb db = ExerciseDb.getInstance(app);
        ExerciseDraft kept = off(() -> db.getExerciseLocalDao().findByUserAndName(0, "Kept"));
        assertEquals("kept.xml", kept.fileName);
        assertEquals(Integer.valueOf(12), kept.remoteId);
        assertEquals(1, await(db.getExerciseRemoteDao().findAll(), l -> true).size());
        off(() -> {
            db.getPexerciseLocalDao().insert(new Solution(0, "New", "s", "p.xml", 1, 0, null, null));
            return null;
        });
        assertEquals(Integer.valueOf(5), off(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
    }

    @Test
    public void theStudentsProposedIdsReachTheServerAndItsReplyTheList() throws Exception {
        logIn(4);
        ExerciseLocalDao dao = ExerciseDb.getInstance(app).getExerciseLocalDao();
        off(() -> {
            dao.insert(draft(4, "From 31", "x.xml", 31));
            dao.insert(draft(4, "Own", "y.xml", null));
            return null;
        });
        AtomicReference<String> sent = new AtomicReference<>();
        // Bound to loopback on port 0, so the OS picks a free port, read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/proposed-exercises/student", exchange -> {
            sent.set(exchange.getRequestHeaders().getFirst("authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "[{\"id\":31,\"name\":\"Cadence\",\"statement\":\"s\",\"fb_editable\":1,\"blocked_voice\":2}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The base URL ends in /api/v1/ so that the app's request for the student's proposed
            // exercises arrives at the context registered above.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_api_url),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/").commit();
            // RemoteExercisesFragment's wiring.
            ExerciseContextHolder holder = new ProposedExercisesViewModel(app).repository;
            MutableLiveData<ProposedExercisesResult> proposals = new MutableLiveData<>();
            // The task reads the proposed ids off the main thread and hands them to the loader,
            // which posts the server's reply into proposals.
            new ProposedIdsTask(holder.application, new ProposedExercisesLoader(holder, "tok", proposals)).execute();
            flushTasks();

            ProposedExercisesResult result = await(proposals, r -> true);
            // The token "tok" arrives with the Bearer prefix, and the body holds only 31.
            assertEquals("Bearer tok [31]", sent.get());
            assertEquals(1, result.state);
            assertEquals(Integer.valueOf(2), result.proposals.get(0).getBlockedVoice());
        } finally {
            // stop(0) shuts the server down at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
