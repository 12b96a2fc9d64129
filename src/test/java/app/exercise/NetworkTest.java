/*
 * Runs the app's network layer end to end against a replacement server started in-process, so
 * requests, JSON parsing and callbacks are all real. Each test starts a fresh server on a free
 * port and writes its base URL into the API-URL preference before any service is built. Retrofit
 * and AsyncTask deliver on the main looper, so await and listExercises keep idling the Robolectric
 * main looper and sleeping until a callback or LiveData value shows up. Outcome records what
 * ApiCallback reports, letting tests check success counts, error states and the resource message
 * text. Login runs synchronously, and its token must be stored in preferences before calls that
 * read it.
 */
package app.exercise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import com.lorvera.sharpmony.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.model.ExerciseProposal;
import app.net.model.ApiCallback;
import app.net.model.ExercisesResult;
import app.net.model.UserSession;
import app.util.AppUtils;
import app.viewmodel.CloudExercisesViewModel;
import retrofit2.Response;
import stubserver.ReplacementServer;

/**
 * The network layer as the app wires it (AppUtils.createApiService, ExerciseTransfer and its
 * callbacks) against the replacement server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Started in startServer and stopped in stopServer, so server-side data and the maintenance
     * flag never carry over from one test to the next.
     */
    private ReplacementServer server;
    private Application context;

    /** Records what an ApiCallback is told. */
    static class Outcome implements ApiCallback {
        /**
         * Keeps every state passed to onError in arrival order, so comparing it with List.of(n)
         * proves both which error came and that it came exactly once.
         */
        final List<Integer> errors = new ArrayList<>();
        /**
         * Only the most recent message is kept.
         */
        String message;
        int successes;

        @Override
        public void onSuccess(Object resultSet) {
            successes++;
        }

        @Override
        public void onError(int state, String msg) {
            errors.add(state);
            message = msg;
        }

        /**
         * True as soon as any callback has arrived, which is what lets await stop polling; a
         * second, later report would be missed unless the test keeps waiting, as
         * missingFileIsReportedOnceAndNothingIsSent does.
         */
        boolean done() {
            return successes + errors.size() > 0;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, and baseUrl then reflects the port
        // actually bound.
        server = ReplacementServer.start(0, null);
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is in place before the first createApiService
        // call reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_api_url), server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Retrofit and AsyncTask deliver, until the outcome arrives. */
    private static void await(Outcome outcome) throws InterruptedException {
        // At most 400 rounds of 20 ms, about 8 seconds; each round first runs whatever the network
        // threads have posted to the main looper.
        for (int i = 0; i < 400 && !outcome.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!outcome.done()) Thread.sleep(20);
        }
        assertTrue("no answer from the network layer", outcome.done());
    }

    private UserSession login(String user, String password) throws Exception {
        // execute() blocks on the test thread instead of enqueueing, so the session is available
        // right away with no looper idling.
        Response<UserSession> response = AppUtils.createApiService(null, context).login(user, password).execute();
        // The server answers a wrong password with a successful status too, so failed logins show
        // up only as missing fields in the body.
        assertTrue(response.isSuccessful());
        return response.body();
    }

    private void storeToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_access_token), token).commit();
    }

    private String loginStudent() throws Exception {
        // Uses the student account the server starts with and stores its token where the app's own
        // calls read it.
        String token = login("student", "student-pass").getAccessToken();
        storeToken(token);
        return token;
    }

    private List<ExerciseProposal> listExercises() throws InterruptedException {
        // A new view model per call makes each listing fetch the server's current state;
        // observeForever needs no lifecycle owner.
        LiveData<ExercisesResult> live = new CloudExercisesViewModel(context).getExercises();
        List<ExercisesResult> seen = new ArrayList<>();
        live.observeForever(seen::add);
        for (int i = 0; i < 400 && seen.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (seen.isEmpty()) Thread.sleep(20);
        }
        // Only the first emitted result is checked, and the tests treat state 1 as a successful
        // listing.
        assertEquals(1, seen.get(0).state);
        return seen.get(0).exercises;
    }

    /**
     * Exact, case-sensitive match on the name; returning null lets tests prove that a name is
     * absent.
     */
    private static ExerciseProposal named(List<ExerciseProposal> list, String name) {
        for (ExerciseProposal e : list)
            if (name.equals(e.getName())) return e;
        return null;
    }

    private Outcome upload(String name, String xmlName) throws InterruptedException {
        Outcome outcome = new Outcome();
        // The XML is read by file name from the app's files directory, which is why the tests
        // write it there before uploading.
        new ExerciseTransfer(context, outcome).uploadExercise(name, xmlName, null, null);
        await(outcome);
        return outcome;
    }

    @Test
    public void loginAnswersByPasswordAndStatus() throws Exception {
        UserSession good = login("student", "student-pass");
        assertNotNull(good.getAccessToken());
        assertEquals(Integer.valueOf(1), good.getUserId());
        assertEquals("student", good.getRole());
        assertEquals("Estudiante de Conservatorio", good.getProfile());

        UserSession wrong = login("student", "not-the-password");
        assertNull(wrong.getAccessToken());
        assertNull(wrong.getStatus());

        UserSession pending = login("pending", "pending-pass");
        assertNull(pending.getAccessToken());
        assertEquals(Integer.valueOf(20), pending.getStatus());
    }

    @Test
    public void uploadThenListThenDownloadGivesTheSameBytes() throws Exception {
        loginStudent();
        // Non-ASCII characters make the byte-for-byte comparison catch any re-encoding on the way
        // up or down.
        byte[] bytes = "<?xml version=\"1.0\"?><score-partwise><!-- Coral ñ \u00e9 --></score-partwise>\n"
                .getBytes(StandardCharsets.UTF_8);
        File file = new File(context.getFilesDir(), "Coral.xml");
        Files.write(file.toPath(), bytes);

        Outcome uploaded = upload("Coral", "Coral.xml");
        assertEquals(1, uploaded.successes);

        ExerciseProposal listed = named(listExercises(), "Coral");
        assertNotNull(listed);
        assertEquals(Integer.valueOf(20), listed.getStatus()); // waits for review

        // Deleting the local copy first proves the download wrote the file, rather than the
        // assertion reading what the upload left behind.
        assertTrue(file.delete());
        Outcome downloaded = new Outcome();
        ExerciseTransfer transfer = new ExerciseTransfer(context, downloaded);
        // The download uses the token that loginStudent stored, and ExerciseDownloadCallback
        // writes the body back under the given file name.
        AppUtils.createApiService(null, context).getExercise(listed.getId(), "Bearer " + AppUtils.getAccessToken(context))
                .enqueue(new ExerciseDownloadCallback(transfer, "Coral.xml"));
        await(downloaded);
        assertEquals(1, downloaded.successes);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void renameOntoAnExistingNameIsRefused() throws Exception {
        String token = loginStudent();
        List<ExerciseProposal> before = listExercises();
        ExerciseProposal second = named(before, "Modulation to the dominant");

        Outcome outcome = new Outcome();
        AppUtils.createApiService(null, context).renameExercise(second.getId(), "Cadence in G major", "Bearer " + token)
                .enqueue(new ExerciseRenameCallback(new ExerciseTransfer(context, outcome)));
        await(outcome);
        assertEquals(context.getString(R.string.msg_exercisename_exists), outcome.message);
        assertNotNull(named(listExercises(), "Modulation to the dominant"));

        Outcome renamed = new Outcome();
        AppUtils.createApiService(null, context).renameExercise(second.getId(), "Modulación ñ", "Bearer " + token)
                .enqueue(new ExerciseRenameCallback(new ExerciseTransfer(context, renamed)));
        await(renamed);
        assertEquals(1, renamed.successes);
        assertNotNull(named(listExercises(), "Modulación ñ"));
    }

    @Test
    public void errorsMapToTheirCodes() throws Exception {
        Files.write(new File(context.getFilesDir(), "Bass.xml").toPath(), "<score-partwise/>".getBytes(StandardCharsets.UTF_8));

        storeToken("not-a-session");
        Outcome unauthorized = upload("Bass", "Bass.xml");
        assertEquals(List.of(1), unauthorized.errors);
        assertEquals(context.getString(R.string.err_authorization), unauthorized.message);

        String token = loginStudent();
        Outcome notFound = new Outcome();
        AppUtils.createApiService(null, context).deleteExercise(9999, "Bearer " + token)
                .enqueue(new ExerciseDeleteCallback(new ExerciseTransfer(context, notFound)));
        await(notFound);
        assertEquals(List.of(4), notFound.errors);
        assertEquals(context.getString(R.string.err_delete_exercise_notfound), notFound.message);

        // Maintenance is switched off again straight after, otherwise every later upload would get
        // the maintenance answer instead of the error it is meant to trigger.
        server.setMaintenance(true);
        Outcome maintenance = upload("Bass", "Bass.xml");
        assertEquals(context.getString(R.string.err_maintenance_mode), maintenance.message);
        server.setMaintenance(false);

        // putString with null removes the key, so the app finds no token at all.
        storeToken(null);
        Outcome noToken = upload("Bass", "Bass.xml");
        assertEquals(List.of(2), noToken.errors);
        assertEquals(context.getString(R.string.err_token_null), noToken.message);

        storeToken(token);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the shadowed ConnectivityManager reports the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Outcome offline = upload("Bass", "Bass.xml");
        assertEquals(List.of(5), offline.errors);
        assertEquals(context.getString(R.string.err_no_internet), offline.message);
    }

    @Test
    public void theAppVersionCallIsBuilt() {
        // Only checks that the call object can be built; no request is executed.
        assertNotNull(AppUtils.createApiService(null, context).getCurrentVersion());
    }

    @Test
    public void aDownloadThatFailsAfterItsScreenIsGoneTellsNobody() throws Exception {
        Outcome outcome = new Outcome();
        ProposedExerciseManager.DownloadTask task =
                new ProposedExerciseManager.DownloadTask(context, null, "P.xml", false, outcome);
        task.contextRef.clear();
        task.execute();
        // There is no callback to wait for, so the looper is idled for a fixed 25 rounds, about
        // half a second.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(outcome.done());
    }

    @Test
    public void missingFileIsReportedOnceAndNothingIsSent() throws Exception {
        loginStudent();
        Outcome outcome = upload("Ghost", "Ghost.xml");
        // Give a request that should not exist the time to fail.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(List.of(7), outcome.errors);
        assertEquals(0, outcome.successes);
        assertNull(named(listExercises(), "Ghost"));
        assertFalse(new File(context.getFilesDir(), "Ghost.xml").exists());
    }
}
