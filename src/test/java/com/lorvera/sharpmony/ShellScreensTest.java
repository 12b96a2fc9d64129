/*
 * Exercises the login, main, settings, about, invitation and notification screens through the real
 * activities. Every call goes to a local ReplacementServer, and its base URL is written into the
 * API-URL preference before each test. Activities are opened through open, which records their
 * controllers so that @After can pause, stop and destroy them before it stops the server. waitFor
 * drains the AsyncTask serial executor and the main looper in rounds until a condition holds.
 * nextStarted reads activity starts from the application's shadow. logIn fetches a real session
 * from the server and stores it in preferences the way the app does.
 */
package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorvera.sharpmony.R.string.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.exercise.ExerciseApi;
import app.net.model.UserSession;
import app.util.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvera.sharpmony.data.local.ExerciseDb;
import com.lorvera.sharpmony.service.FCMService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The start and the shell screens through the real activities, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Every controller opened through open, kept so that teardown can run the remaining lifecycle
     * steps on each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        LibraryStatics.reset();
        // The server's base URL goes into the preference the app reads its API address from, so
        // every request in the test reaches this server.
        server = ReplacementServer.start(0, null);
        prefs.edit().putString(app.getString(pref_api_url), server.baseUrl()).commit();
    }

    @After
    public void stopServer() throws Exception {
        // Screens are torn down before the server stops, so they make no calls to a server that
        // has already gone. The statics are reset again and the database is closed afterwards.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
        LibraryStatics.reset();
        if (ExerciseDb.instance != null) {
            ExerciseDb.instance.close();
            ExerciseDb.instance = null;
        }
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume before the controller is
        // recorded.
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private <A extends Activity> A open(Class<A> type) {
        return open(type, null);
    }

    private ExerciseApi api() {
        // An API client for calls the test makes straight to the server, outside any screen, such
        // as checking counts or using up a quota.
        return AppUtils.createApiService(null, app);
    }

    /** Logs in as a user of the data file (password user-pass) and keeps the login as the app does. */
    private String logIn(String user) throws Exception {
        // Each user of the data file has the password "<user>-pass". The token, id, name and role
        // are stored under the same preference keys the app reads.
        UserSession s = api().login(user, user + "-pass").execute().body();
        prefs.edit().putString(app.getString(pref_access_token), s.getAccessToken())
                .putInt(app.getString(pref_userid), s.getUserId())
                .putString(app.getString(pref_username), user)
                .putString(app.getString(pref_userrole), s.getRole()).commit();
        // The returned header value is passed to direct API calls that need authorization.
        return "Bearer " + s.getAccessToken();
    }

    /** Runs the main looper, the AsyncTasks and the server's replies until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 500 rounds, each sleeping at least 10 ms, so the wait lasts no less than about 5
        // seconds before it gives up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            // SERIAL_EXECUTOR runs tasks one at a time in order. When the marker completes, every
            // AsyncTask queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(10, TimeUnit.SECONDS);
            // Idling then delivers the results those tasks posted to the main thread, such as
            // onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Intent nextStarted() {
        // Read from the application's shadow, so starts are seen whichever activity made them. The
        // value is null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * Each call opens a fresh LoginActivity, so the cases in a loop do not share form state.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity a = open(LoginActivity.class);
        a.usernameField.setText(user);
        a.passwordField.setText(password);
        a.loginButton.performClick();
        return a;
    }

    private int paletteRows() {
        // Counts the rows in the palette table directly. A count above zero means the palette
        // fetched after login has been stored.
        try (Cursor c = ExerciseDb.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("SELECT * FROM palette_figured_bass")) {
            return c.getCount();
        }
    }

    @Test
    public void loginFormChecksNameAndPasswordBeforeAnyRequest() {
        // An empty name and a five-character password are both refused locally. After idling, the
        // button is still enabled, no toast is shown and nothing is started, so no request was
        // sent.
        LoginActivity activity = login("", "12345");
        assertEquals(app.getString(msg_username_notvalid), activity.usernameField.getError());
        assertEquals(app.getString(msg_password_length), activity.passwordField.getError());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.loginButton.isEnabled());
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void studentLoginStoresTheLoginOpensMainAndFetchesCountAndPalette() throws Exception {
        LoginActivity activity = login("student", "student-pass");
        // Login finishes the screen only after the server's answer has been stored and Main has
        // been started.
        waitFor(activity::isFinishing);

        assertNotNull(prefs.getString(app.getString(pref_access_token), null));
        assertEquals(1, prefs.getInt(app.getString(pref_userid), 0));
        assertEquals("student", prefs.getString(app.getString(pref_username), null));
        assertEquals("student", prefs.getString(app.getString(pref_userrole), null));
        assertStarts(MainActivity.class, nextStarted());
        // the student's group has two proposed exercises; the palette is stored
        waitFor(() -> prefs.getInt(app.getString(pref_count_pexercises), 0) == 2);
        waitFor(() -> paletteRows() > 0);
    }

    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        // Each row holds a user, a password and the toast expected. Only the last row switches
        // maintenance mode on, through an identity comparison with cases[3]; the loop switches it
        // off for every other row.
        String[][] cases = {
                {"pending", "pending-pass", app.getString(msg_login_status_pending)},
                {"disabled", "disabled-pass", app.getString(msg_login_status_disabled)},
                {"student", "wrong-pass", app.getString(msg_login_invalid)},
                {"student", "student-pass", app.getString(err_maintenance_mode)}};
        for (String[] c : cases) {
            server.setMaintenance(c == cases[3]);
            LoginActivity activity = login(c[0], c[1]);
            // The button comes back enabled once the refusal has been handled, so it marks the end
            // of each attempt.
            waitFor(activity.loginButton::isEnabled);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // No refused attempt left a token behind.
        assertNull(prefs.getString(app.getString(pref_access_token), null));
    }

    @Test
    public void storedLoginGoesStraightToMainAndMainWithoutOneGoesToLogin() throws Exception {
        logIn("teacher");
        // A stored login makes LoginActivity finish at once and start Main, and the "url" extra is
        // passed on to it unchanged.
        Intent start = new Intent(app, LoginActivity.class).putExtra("url", "https://x.example/u");
        assertTrue(open(LoginActivity.class, start).isFinishing());
        Intent main = nextStarted();
        assertStarts(MainActivity.class, main);
        assertEquals("https://x.example/u", main.getStringExtra("url"));

        // With preferences empty, Main finishes at once and sends the user to Login.
        prefs.edit().clear().commit();
        assertTrue(open(MainActivity.class).isFinishing());
        assertStarts(LoginActivity.class, nextStarted());
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheirPages() {
        LoginActivity activity = open(LoginActivity.class);
        activity.findViewById(R.id.link_password_reset).performClick();
        assertTrue(nextStarted().getDataString().contains("request-password-reset"));
        activity.findViewById(R.id.link_signup).performClick();
        assertTrue(nextStarted().getDataString().contains("signup"));
    }

    @Test
    public void mainShowsTheUserAndTheBadgesAndLogoutReturnsToLogin() throws Exception {
        logIn("teacher");
        MainActivity activity = open(MainActivity.class);
        assertEquals("teacher", activity.usernameView.getText().toString());
        assertEquals(app.getString(txt_userprofile, app.getString(txt_role_teacher)),
                activity.userProfileView.getText().toString());
        assertEquals(View.GONE, activity.loginLabel.getVisibility());
        // The drawer badge changes right after the commit, with no looper run in between. A count
        // of 12 shows as "+9".
        prefs.edit().putInt(app.getString(pref_count_pexercises), 12).commit();
        assertEquals("+9", activity.navCounter.getText().toString());
        assertEquals(View.VISIBLE, activity.menuCounter.getVisibility());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The item is selected by calling the listener directly. Logout clears the token, finishes
        // Main and starts Login.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        assertNull(prefs.getString(app.getString(pref_access_token), null));
        assertTrue(activity.isFinishing());
        assertStarts(LoginActivity.class, nextStarted());
    }

    @Test
    public void drawerAndMenuEntriesOpenTheirScreens() throws Exception {
        logIn("student");
        MainActivity activity = open(MainActivity.class);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each drawer item is paired with the activity it must start. The started intents are
        // taken one at a time, in table order.
        Object[][] entries = {
                {R.id.nav_new_exercise, NewexerciseActivity.class},
                {R.id.nav_proposed_exercises, PExercisesActivity.class},
                {R.id.nav_settings, SettingsActivity.class},
                {R.id.nav_invitation, InvitationActivity.class},
                {R.id.nav_whatsnew, WhatsNewActivity.class},
                {R.id.nav_errorreport, ErrorReportActivity.class},
                {R.id.nav_errcontrols, ErrcontrolsActivity.class},
                {R.id.nav_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            activity.onNavigationItemSelected(drawer.findItem((Integer) entry[0]));
            assertStarts((Class<?>) entry[1], nextStarted());
        }
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(options.findItem(R.id.action_new));
        assertStarts(NewexerciseActivity.class, nextStarted());
        activity.onOptionsItemSelected(options.findItem(R.id.action_pexercises));
        assertStarts(PExercisesActivity.class, nextStarted());
        // The camera feature is declared before the camera entry is tried. That entry starts an
        // activity for result with request code 100, not a plain start.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        activity.onOptionsItemSelected(options.findItem(R.id.action_new_from_camera));
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.tv_changeprofile).performClick();
        // The profile fragment is added asynchronously, so the looper is idled before the fragment
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_change_profile"));
    }

    @Test
    public void proposedExercisesEntryOnlyForTeachersAndStudents() throws Exception {
        logIn("student");
        String[] roles = {"teacher", "student", "user", "admin"};
        for (String role : roles) {
            // The role preference is changed and a new Main is opened for each role. Only teacher
            // and student get the proposed-exercises entry in both the drawer and the toolbar. The
            // role is the assertion message.
            prefs.edit().putString(app.getString(pref_userrole), role).commit();
            MainActivity activity = open(MainActivity.class);
            boolean shown = role.equals("teacher") || role.equals("student");
            Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            assertEquals(role, shown, drawer.findItem(R.id.nav_proposed_exercises).isVisible());
            Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            assertEquals(role, shown, options.findItem(R.id.action_pexercises).isVisible());
        }
    }

    @Test
    public void serverRefusingTheTokenLogsOut() throws Exception {
        logIn("student");
        // a token the server never issued: it answers 401
        prefs.edit().putString(app.getString(pref_access_token), "not-issued").commit();
        MainActivity activity = open(MainActivity.class);
        // The 401 arrives through an AsyncTask, so the test waits for Main to finish. By then the
        // token has been cleared and Login has been started.
        waitFor(activity::isFinishing);
        assertNull(prefs.getString(app.getString(pref_access_token), null));
        assertStarts(LoginActivity.class, nextStarted());
    }

    @Test
    public void choosingEspanolRecreatesSettingsInSpanish() {
        // The controller is built directly and not through open, because the test needs
        // controller.get() to return the recreated activity after the language changes.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity before = controller.get();
        RecyclerView list = ((SettingsActivity.SettingsFragment) before.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        // The first row of the settings list is the language preference. Item 2 in its dialog is
        // Español.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        languages.performItemClick(languages.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        SettingsActivity after = controller.get();
        // A different instance proves the activity was recreated. Its title and rows then come
        // from the Spanish strings.
        assertNotSame(before, after);
        assertEquals("Ajustes", after.getTitle().toString());
        RecyclerView spanish = after.findViewById(R.id.recycler_view);
        assertEquals("Idioma", ((TextView) spanish.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("Español", ((TextView) spanish.getChildAt(0).findViewById(android.R.id.summary)).getText().toString());
    }

    @Test
    public void aboutAndWhatsNewShowTheVersionAndTheChangelog() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals(app.getString(title_activity_about), about.getTitle().toString());
        assertEquals("Version 1.0.71", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_changelog).performClick();
        // The About changelog link opens a view intent, and the What's New link opens a URL
        // containing "changelog".
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        WhatsNewActivity whatsNew = open(WhatsNewActivity.class);
        assertEquals("Version 1.0.71", ((TextView) whatsNew.findViewById(R.id.tv_version)).getText().toString());
        whatsNew.findViewById(R.id.tv_changelog).performClick();
        assertTrue(nextStarted().getDataString().contains("changelog"));
    }

    @Test
    public void invitationLoadsTheQuotaChecksTheFormAndSends() throws Exception {
        String bearer = logIn("teacher");
        InvitationActivity activity = open(InvitationActivity.class);
        // The form stays hidden until the quota reply arrives. The teacher in the data file has
        // used 1 of 10 invitations.
        waitFor(() -> activity.formLayout.getVisibility() == View.VISIBLE);
        assertEquals("Invitations used: 1 of 10", activity.statusView.getText().toString());

        // A bad address and an empty message are both flagged by one press, before any request is
        // sent.
        activity.emailField.setText("not-an-address");
        activity.sendButton.performClick();
        assertEquals(app.getString(msg_invitation_text_notvalid), activity.messageField.getError());
        assertEquals(app.getString(msg_email_notvalid), activity.emailField.getError());

        activity.emailField.setText("friend@example.org");
        activity.messageField.setText("Join us");
        activity.sendButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(msg_invitation_send_ok), ShadowToast.getTextOfLatestToast());
        // The server's count moves from 1 to 2, which shows that the sent invitation reached it.
        assertEquals(2, (int) api().getInvitationStatus(bearer).execute().body().getInvitationsUsed());
    }

    @Test
    public void invitationLimitsCloseTheScreen() throws Exception {
        String bearer = logIn("student");
        InvitationActivity activity = open(InvitationActivity.class);
        waitFor(() -> activity.formLayout.getVisibility() == View.VISIBLE);
        activity.emailField.setText("friend@example.org");
        activity.messageField.setText("Join us");
        // meanwhile the student's three invitations are used up
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "x@example.org");
        for (int i = 0; i < 3; i++) api().sendInvitation(text, text, bearer).execute();
        activity.sendButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(msg_invitation_limit), ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toasts makes sure the next assertion sees the second screen's
        // toast, not the first one's.
        ShadowToast.reset();
        InvitationActivity full = open(InvitationActivity.class);
        // With the quota already used up, the new screen finishes as soon as the status arrives,
        // without showing the form.
        waitFor(full::isFinishing);
        assertEquals(app.getString(msg_invitation_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNotificationOpensMainWithItsUrlOnce() throws Exception {
        // Keys starting with "gcm.n." make up the notification part of the RemoteMessage. The
        // "url" key travels as a plain data value.
        Bundle data = new Bundle();
        data.putString("gcm.n.title", "New");
        data.putString("gcm.n.body", "An exercise was corrected");
        data.putString("gcm.n.android_channel_id", app.getString(ntf_alerts_channel_id));
        data.putString("url", "https://x.example/n");
        // The service is created by Robolectric, and the message is handed to it directly, without
        // any messaging transport.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(ntf_alerts_channel_id), posted.get(0).getChannelId());
        // Tapping the notification starts Main. At this point no one is logged in, so the test
        // stores a login before building Main from that intent.
        posted.get(0).contentIntent.send();
        Intent tap = nextStarted();
        assertStarts(MainActivity.class, tap);

        logIn("student");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        screens.add(main);
        // Main opens the notification's URL in a view intent as soon as it is set up.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://x.example/n", view.getDataString());
        // After a pause and resume, nothing more is started, so the URL is opened only once.
        main.pause().resume();
        assertNull(nextStarted());
    }
}
