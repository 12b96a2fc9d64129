/*
 * Drives MainActivity and PExercisesActivity under Robolectric against a ReplacementServer,
 * checking that the exercise lists upload, download, rename, share and delete through the real
 * fragments, local database and files. Each test starts a fresh server, logs in through the API
 * and stores the session where the activities read it. It then seeds score files and database rows
 * and clicks rows, menu items and dialog buttons. Results are awaited only through waitFor, which
 * drains the AsyncTask queue and the main looper until a condition holds. The server's records are
 * then read back directly with the stored bearer token.
 */
package app.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ExerciseRefreshEvent;
import app.exercise.dialog.ExercisesLocalFragment;
import app.exercise.dialog.ExercisesRemoteFragment;
import app.exercise.remote.LocalExercisesFragment;
import app.exercise.remote.RemoteExercisesFragment;
import app.exercise.remote.TeacherExercisesFragment;
import app.exercise.media.MusicXmlBuilder;
import app.model.ExerciseDraft;
import app.model.ExerciseProposal;
import app.model.ProposedExercise;
import app.model.ScoreConfig;
import app.model.ScoreData;
import app.model.Solution;
import app.net.model.UserSession;
import app.util.AppUtils;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.LibraryStatics;
import com.lorvera.sharpmony.LoginActivity;
import com.lorvera.sharpmony.MainActivity;
import com.lorvera.sharpmony.PExercisesActivity;
import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/**
 * The exercise lists of the main screen and of the proposed-exercises screen, run through the real
 * activities, fragments and database against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ReplacementServer server;
    /**
     * Controller of the last screen opened; stop destroys it unless leaveBeforeTheAnswer already
     * did and set it to null.
     */
    private ActivityController<? extends FragmentActivity> screen;
    /**
     * The token with its Bearer prefix, used only by the test's own API calls.
     */
    private String bearer;
    /**
     * The logged-in user's id; every seeded row and every database lookup is keyed by it.
     */
    private int uid;

    @Before
    public void startServer() throws Exception {
        // Reset both before and after each test, so static state from one test never reaches the
        // next.
        LibraryStatics.reset();
        server = ReplacementServer.start(0, null);
        // The activities' API calls go to this server's url; commit writes synchronously, before
        // any screen opens.
        prefs.edit().putString(app.getString(R.string.pref_api_url), server.baseUrl())
                .putInt(app.getString(R.string.pref_last_version_code), 100071).commit();
    }

    @After
    public void stop() throws Exception {
        // The screen goes first, while the server and database it may still use are up.
        if (screen != null) screen.pause().stop().destroy();
        LibraryStatics.reset();
        server.stop();
        // Closing and clearing the singleton makes the next test's getInstance open the database
        // anew.
        if (ExerciseDb.instance != null) {
            ExerciseDb.instance.close();
            ExerciseDb.instance = null;
        }
    }

    private ExerciseApi api() {
        return AppUtils.createApiService(null, app);
    }

    private void logIn(String user) throws Exception {
        // The password is the user name with -pass appended; a refused login leaves the body null
        // and fails here.
        UserSession s = api().login(user, user + "-pass").execute().body();
        bearer = "Bearer " + s.getAccessToken();
        uid = s.getUserId();
        // The activities read the session from these preferences, not from the test's fields.
        prefs.edit().putString(app.getString(R.string.pref_access_token), s.getAccessToken())
                .putInt(app.getString(R.string.pref_userid), uid)
                .putString(app.getString(R.string.pref_username), user)
                .putString(app.getString(R.string.pref_userrole), s.getRole()).commit();
    }

    private <A extends FragmentActivity> A open(Class<A> type) {
        // setup runs create, start and resume, so the screen's fragments exist when this returns.
        ActivityController<A> c = Robolectric.buildActivity(type).setup();
        screen = c;
        return c.get();
    }

    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Returns the first attached fragment of that class, or fails the test when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T> T off(Callable<T> call) throws Exception {
        // Runs the call on its own thread and waits at most 10 seconds; a failure inside the call
        // comes back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get(10, TimeUnit.SECONDS);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /** Lets the main looper, the AsyncTasks and the server's replies run until done holds. */
    private static void waitFor(Check done) throws Exception {
        // Up to 1000 rounds of at least 10 milliseconds each, so an unmet condition fails after
        // ten seconds or more.
        for (int i = 0; i < 1000; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            // The serial executor runs tasks in order, so the marker completes only after every
            // AsyncTask queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(10, TimeUnit.SECONDS);
            // The results those tasks posted to the main thread then run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.ok()) return;
            Thread.sleep(10);
        }
        // The latest toast goes into the failure message, since these screens report refusals by
        // toast.
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView has no view holders until it is measured and laid out; a position outside
        // the 1080 by 1920 area still has none, and the line below then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static android.view.MenuItem navItem(FragmentActivity a, int id) {
        return ((com.google.android.material.navigation.NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static void menu(View row, int item) {
        // The options button shows a PopupMenu, and its item listener is called directly with the
        // chosen item.
        row.findViewById(R.id.btn_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static AlertDialog dialogTitled(int title) throws Exception {
        CharSequence text = RuntimeEnvironment.getApplication().getText(title);
        // Waits until the latest dialog carries that title, so an older dialog still on record is
        // never returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as closing the dialog or starting a task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() throws Exception {
        // peek leaves the intent in place and getNext takes it, so a second call waits for a later
        // start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    /** A one-bar score as the app's own builder writes it, MusicXML DOCTYPE included. */
    private void score(String name, String title) throws Exception {
        // A return of 0 is taken as success; the written file holds the title in credit-words,
        // which the rename checks read back.
        assertEquals(0, new MusicXmlBuilder().exportScore(
                new ScoreData(new ScoreConfig(1, 2, 0, "armonizacion", true)), title, name, 1, app));
    }

    private ExerciseDraft draft(String name, String fileName, String statement, Integer proposalId) throws Exception {
        // The score file is written under fileName, with the draft's name as its title, before the
        // row is inserted.
        score(fileName, name);
        ExerciseDraft d = new ExerciseDraft(uid, name, fileName, statement, null, null, proposalId, null);
        off(() -> { ExerciseDb.getInstance(app).getExerciseLocalDao().insert(d); return null; });
        return d;
    }

    private ExerciseDraft stored(String name) throws Exception {
        // Null when the user has no draft of that name, which is how deletes and uploads are
        // checked.
        return off(() -> ExerciseDb.getInstance(app).getExerciseLocalDao().findByUserAndName(uid, name));
    }

    private Solution solution(String name) throws Exception {
        return off(() -> ExerciseDb.getInstance(app).getPexerciseLocalDao().findByUserAndName(uid, name));
    }

    private ExerciseProposal cloud(String name) throws Exception {
        // Read straight from the server with the test's bearer; a null body means the server has
        // no exercise of that name.
        return api().findExercise(name, bearer).execute().body();
    }

    private ProposedExercise proposed(String name) throws Exception {
        return api().findProposedExercise(name, bearer).execute().body();
    }

    @Test
    public void localDraftsOpenAndUploadAsNewOrReplacingAfterTheChecks() throws Exception {
        logIn("student");
        // The server already holds Cadence in G major with id 1 and has proposal 11, but no
        // proposal 999.
        draft("Cadence in G major", "d1.xml", null, null);
        draft("Chorale", "d2.xml", null, null);
        draft("Solution", "d3.xml", "Write the upper voices.", 11);
        draft("Stale", "d4.xml", "Gone.", 999);
        RecyclerView list = fragment(open(MainActivity.class), ExercisesLocalFragment.class).recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Row 1 is Chorale, as the extras below confirm.
        row(list, 1).performClick();
        Intent edit = started();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Chorale", edit.getStringExtra(app.getString(R.string.extra_exercise_name)));
        assertEquals("d2.xml", edit.getStringExtra(app.getString(R.string.extra_exercise_filename)));

        // a new name is uploaded at once; the draft's row and file go
        row(list, 1).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !file("d2.xml").exists());
        assertNull(stored("Chorale"));
        assertEquals(Integer.valueOf(20), cloud("Chorale").getStatus());

        // a name the cloud has is replaced only after asking
        row(list, 0).findViewById(R.id.btn_upload).performClick();
        press(dialogTitled(R.string.dialog_remplace_exercise_remote_title), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !file("d1.xml").exists());
        // The replaced exercise keeps the server's id 1 instead of being added as a new one.
        assertEquals(Integer.valueOf(1), cloud("Cadence in G major").getId());
        assertEquals(Integer.valueOf(20), cloud("Cadence in G major").getStatus());

        // a solution carries the proposal id it answers
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // With two drafts uploaded, Solution is now row 0.
        row(list, 0).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !file("d3.xml").exists());
        assertEquals(Integer.valueOf(11), cloud("Solution").getProposedId());

        // a draft whose proposal no longer exists is offered as a plain exercise
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.btn_upload).performClick();
        press(dialogTitled(R.string.dialog_noexists_pexercise_remote_title), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !file("d4.xml").exists());
        // After confirming, it is stored on the server with no proposal id.
        assertNull(cloud("Stale").getProposedId());
    }

    @Test
    public void pendingCloudExerciseIsNotReplaced() throws Exception {
        logIn("student");
        draft("Modulation to the dominant", "d1.xml", null, null);
        RecyclerView list = fragment(open(MainActivity.class), ExercisesLocalFragment.class).recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The server's exercise of this name is pending, so the upload is refused with a toast,
        // and both the file and the row stay.
        row(list, 0).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> app.getString(R.string.msg_exercise_upload_status_pending).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file("d1.xml").exists());
        assertNotNull(stored("Modulation to the dominant"));
    }

    @Test
    public void localMenuShowsStatementRenamesWithItsRulesDeletesAndShares() throws Exception {
        logIn("student");
        draft("Other", "d1.xml", null, null);
        draft("Scale", "d2.xml", "Harmonise the scale.", null);
        // A one-byte backup beside the score, which deleting the draft must also remove.
        Files.write(file("d2.xml.bak").toPath(), new byte[] {1});
        MainActivity main = open(MainActivity.class);
        RecyclerView list = fragment(main, ExercisesLocalFragment.class).recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Row 1 is Scale, the draft that has a statement.
        menu(row(list, 1), R.id.item_statement);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_view_statement") != null);
        DialogFragment statement = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_view_statement");
        assertEquals("Harmonise the scale.", ((TextView) statement.getDialog().findViewById(R.id.tv_statement)).getText().toString());
        statement.dismiss();

        menu(row(list, 1), R.id.item_rename);
        AlertDialog rename = dialogTitled(R.string.dialog_rename_exercise_title);
        EditText input = rename.findViewById(R.id.input);
        // Each pair is a refused name and the error it sets: blank, 256 characters, a slash, and
        // the name of another draft.
        String[][] refused = {{"  ", app.getString(R.string.msg_exercisename_invalid)},
                {new String(new char[256]).replace('\0', 'a'), app.getString(R.string.msg_exercisename_toolong)},
                {"a/b", app.getString(R.string.msg_exercisename_invalid_char)},
                {"Other", app.getString(R.string.msg_exercisename_exists)}};
        for (String[] r : refused) {
            input.setText(r[0]);
            press(rename, AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> input.getError() != null && r[1].equals(input.getError().toString()));
            // A refused name keeps the dialog open for another try.
            assertTrue(rename.isShowing());
        }
        input.setText("Scale in D");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !rename.isShowing());
        waitFor(() -> list.getAdapter().getItemCount() == 2 && stored("Scale in D") != null);
        assertNull(stored("Scale"));
        // Renaming also rewrites the title inside the score file, not only the database row.
        assertTrue(new String(Files.readAllBytes(file("d2.xml").toPath()), StandardCharsets.UTF_8)
                .contains(">Scale in D</credit-words>"));

        menu(row(list, 1), R.id.item_export);
        Intent share = started();
        // The started intent is a chooser whose EXTRA_INTENT carries the ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The shared copy goes to the cache with spaces turned into hyphens: Scale in D becomes
        // Scale-in-D.xml.
        assertTrue(new File(app.getCacheDir(), "Scale-in-D.xml").exists());

        menu(row(list, 1), R.id.item_delete);
        press(dialogTitled(R.string.dialog_delete_exercise_title), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(file("d2.xml").exists());
        assertFalse(file("d2.xml.bak").exists());
        assertNull(stored("Scale in D"));
    }

    @Test
    public void cloudTabShowsStatusDownloadsRenamesSharesDeletesAndLogsOutOnRefusal() throws Exception {
        logIn("student");
        MainActivity main = open(MainActivity.class);
        ExercisesRemoteFragment cloud = fragment(main, ExercisesRemoteFragment.class);
        RecyclerView list = cloud.recyclerView;
        // For the student, the server lists two exercises, with the corrected Cadence in G major,
        // id 1, first.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // a corrected exercise's status button opens its correction PDF
        row(list, 0).findViewById(R.id.btn_status).performClick();
        // The correction is cached as a PDF named the same way and then offered through a chooser
        // with ACTION_VIEW.
        waitFor(() -> new File(app.getCacheDir(), "pdf/Cadence-in-G-major.pdf").exists());
        Intent pdf = started();
        assertEquals(Intent.ACTION_VIEW, ((Intent) pdf.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // download into the local drafts
        row(list, 0).findViewById(R.id.btn_download).performClick();
        waitFor(() -> stored("Cadence in G major") != null);
        ExerciseDraft local = stored("Cadence in G major");
        // The downloaded draft keeps the server's id, which links it to the cloud record.
        assertEquals(Integer.valueOf(1), local.remoteId);
        assertTrue(file(local.fileName).length() > 0);

        menu(row(list, 0), R.id.item_rename);
        AlertDialog rename = dialogTitled(R.string.dialog_rename_exercise_title);
        ((EditText) rename.findViewById(R.id.input)).setText("Cadence in D major");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        // The new name reaches the first exercise held by the fragment's adapter.
        waitFor(() -> cloud.adapter.exercises.get(0).getName().equals("Cadence in D major"));

        menu(row(list, 0), R.id.item_export);
        waitFor(() -> new File(app.getCacheDir(), "Cadence-in-D-major.xml").exists());

        menu(row(list, 0), R.id.item_delete);
        press(dialogTitled(R.string.dialog_delete_exercise_title), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNull(cloud("Cadence in D major"));

        // an upload elsewhere reloads the list; a refused token logs out
        prefs.edit().putString(app.getString(R.string.pref_access_token), "refused").commit();
        EventBus.getDefault().post(new ExerciseRefreshEvent());
        // With the token refused, MainActivity finishes and starts LoginActivity.
        waitFor(main::isFinishing);
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void teacherProposesToAGroupOpensAndDeletesProposals() throws Exception {
        logIn("teacher");
        score("p1.xml", "Cadence drill");
        score("p2.xml", "Figured bass in C major");
        // The last two numbers reach the server as fbEditable 1 and blockedVoice 2, as checked
        // after the upload.
        Solution mine = new Solution(uid, "Cadence drill", "Harmonise.", "p1.xml", 1, 2, null, null);
        Solution taken = new Solution(uid, "Figured bass in C major", "Again.", "p2.xml", 0, 1, null, null);
        off(() -> {
            ExerciseDb.getInstance(app).getPexerciseLocalDao().insert(mine);
            ExerciseDb.getInstance(app).getPexerciseLocalDao().insert(taken);
            return null;
        });
        PExercisesActivity screen = open(PExercisesActivity.class);
        // The new-exercise item is shown to a teacher; the student test checks that it is hidden.
        assertTrue(navItem(screen, R.id.nav_new_exercise).isVisible());
        RecyclerView local = fragment(screen, LocalExercisesFragment.class).recyclerView;
        RecyclerView remote = fragment(screen, TeacherExercisesFragment.class).getView().findViewById(R.id.recyclerview_pexercisesremote);
        waitFor(() -> local.getAdapter().getItemCount() == 2 && remote.getAdapter().getItemCount() == 2);

        // a name the teacher already proposed is refused
        row(local, 1).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> app.getString(R.string.msg_pexercise_upload_same_name).equals(ShadowToast.getTextOfLatestToast()));

        // a new one goes to the group chosen from the server's groups
        row(local, 0).findViewById(R.id.btn_upload).performClick();
        AlertDialog groups = dialogTitled(R.string.dialog_upload_pexercise_teacher_title);
        android.widget.Spinner spinner = groups.findViewById(R.id.spn_groups);
        // The server offers two groups, and the second is chosen.
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        press(groups, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !file("p1.xml").exists());
        ProposedExercise sent = proposed("Cadence drill");
        assertEquals("Harmonise.", sent.getStatement());
        assertEquals(Integer.valueOf(2), sent.getBlockedVoice());
        assertEquals(Integer.valueOf(1), sent.getFbEditable());
        // The uploaded proposal leaves the local list and joins the two already on the server.
        waitFor(() -> local.getAdapter().getItemCount() == 1 && remote.getAdapter().getItemCount() == 3);

        // a proposal on the server opens read-only in the editor
        row(remote, 0).performClick();
        Intent edit = started();
        // A proposal from the server opens read-only, from a copy downloaded into the cache.
        assertTrue(edit.getBooleanExtra(app.getString(R.string.extra_exercise_readonly), false));
        assertTrue(new File(app.getCacheDir(), edit.getStringExtra(app.getString(R.string.extra_exercise_filename))).exists());

        menu(row(remote, 0), R.id.item_delete);
        press(dialogTitled(R.string.dialog_delete_pexercise_title), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> remote.getAdapter().getItemCount() == 2);

        // the local proposal left: rename (same rules as the drafts) and delete
        menu(row(local, 0), R.id.item_rename);
        AlertDialog rename = dialogTitled(R.string.dialog_rename_exercise_title);
        ((EditText) rename.findViewById(R.id.input)).setText("Figured bass drill");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> solution("Figured bass drill") != null);
        assertTrue(new String(Files.readAllBytes(file("p2.xml").toPath()), StandardCharsets.UTF_8)
                .contains(">Figured bass drill</credit-words>"));
        menu(row(local, 0), R.id.item_delete);
        press(dialogTitled(R.string.dialog_delete_pexercise_title), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> local.getAdapter().getItemCount() == 0);
        assertFalse(file("p2.xml").exists());
    }

    /** Closes the screen while a request it made is still out, then lets the answer arrive. */
    private void leaveBeforeTheAnswer() throws Exception {
        // The screen is destroyed first, so the reply arrives with nothing left to act on.
        screen.pause().stop().destroy();
        // Nulled so that stop does not destroy the screen a second time.
        screen = null;
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times, 10 milliseconds apart, until something is posted to the main
        // looper, so that waitFor then runs it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        waitFor(() -> true);
    }

    @Test
    public void answersThatComeAfterTheTeacherLeftAskAndOpenNothing() throws Exception {
        logIn("teacher");
        score("p1.xml", "Cadence drill");
        Solution mine = new Solution(uid, "Cadence drill", "Harmonise.", "p1.xml", 1, 2, null, null);
        off(() -> { ExerciseDb.getInstance(app).getPexerciseLocalDao().insert(mine); return null; });
        RecyclerView local = fragment(open(PExercisesActivity.class), LocalExercisesFragment.class).recyclerView;
        waitFor(() -> local.getAdapter().getItemCount() == 1);
        row(local, 0).findViewById(R.id.btn_upload).performClick();
        leaveBeforeTheAnswer();
        // The upload never completed, so the score file is still there.
        assertTrue(file("p1.xml").exists());

        PExercisesActivity again = open(PExercisesActivity.class);
        RecyclerView remote = fragment(again, TeacherExercisesFragment.class).getView().findViewById(R.id.recyclerview_pexercisesremote);
        waitFor(() -> remote.getAdapter().getItemCount() == 2);
        row(remote, 0).performClick();
        leaveBeforeTheAnswer();
        // Nothing was started for the proposal tapped before leaving.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void answersThatComeAfterTheStudentLeftUploadAndDownloadNothing() throws Exception {
        logIn("student");
        draft("Chorale", "d2.xml", null, null);
        RecyclerView local = fragment(open(MainActivity.class), ExercisesLocalFragment.class).recyclerView;
        waitFor(() -> local.getAdapter().getItemCount() == 1);
        row(local, 0).findViewById(R.id.btn_upload).performClick();
        leaveBeforeTheAnswer();
        // The local file was not removed, and the server never received the draft.
        assertTrue(file("d2.xml").exists());
        assertNull(cloud("Chorale"));

        RemoteExercisesFragment tab = fragment(open(PExercisesActivity.class), RemoteExercisesFragment.class);
        RecyclerView proposals = tab.getView().findViewById(R.id.recyclerview_pexercisesremote);
        waitFor(() -> proposals.getAdapter().getItemCount() == 2);
        row(proposals, 0).findViewById(R.id.btn_download).performClick();
        leaveBeforeTheAnswer();
        // The proposal download ended without storing a draft.
        assertNull(stored("Figured bass in C major"));
    }

    @Test
    public void studentDownloadsAProposedExerciseAsADraft() throws Exception {
        logIn("student");
        PExercisesActivity screen = open(PExercisesActivity.class);
        assertFalse(navItem(screen, R.id.nav_new_exercise).isVisible());
        RemoteExercisesFragment tab = fragment(screen, RemoteExercisesFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_pexercisesremote);
        // Proposal 11, Figured bass in C major, is first in the student's list.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        row(list, 0).findViewById(R.id.btn_download).performClick();
        waitFor(() -> stored("Figured bass in C major") != null);
        ExerciseDraft draft = stored("Figured bass in C major");
        // The draft records the proposal it answers, together with that proposal's statement and
        // blocked voice.
        assertEquals(Integer.valueOf(11), draft.proposedId);
        assertEquals("Write the upper three voices over the given bass.", draft.statement);
        assertEquals(Integer.valueOf(1), draft.blockedVoice);
        assertTrue(file(draft.fileName).length() > 0);
        // After the download, the screen finishes and the stored count of proposed exercises
        // becomes 1.
        waitFor(screen::isFinishing);
        waitFor(() -> prefs.getInt(app.getString(R.string.pref_count_pexercises), 0) == 1);
    }

}
