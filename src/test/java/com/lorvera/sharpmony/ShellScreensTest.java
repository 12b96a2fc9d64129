package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvera.sharpmony.service.FCMService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the shell screens, each run through the real activities as the manifest wires
 * them, against a small HTTP server on 127.0.0.1 that answers each path with a set reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Map<String, String[]> replies = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            String[] reply = replies.getOrDefault(path, replies.getOrDefault("*", new String[] {"404", "{}"}));
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        prefs.edit().putString(app.getString(R.string.pref_api_url),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(String path, int code, String json) {
        replies.put(path, new String[] {String.valueOf(code), json});
    }

    private void storeLogin(String role) {
        prefs.edit().putString(app.getString(R.string.pref_access_token), "tok")
                .putInt(app.getString(R.string.pref_userid), 7)
                .putString(app.getString(R.string.pref_username), "ana")
                .putString(app.getString(R.string.pref_userrole), role).commit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_username)).setText(user);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginFormChecksNameAndPasswordBeforeAnyRequest() {
        LoginActivity activity = login("", "12345");
        assertEquals(app.getString(R.string.msg_username_notvalid), activity.usernameField.getError());
        assertEquals(app.getString(R.string.msg_password_length), activity.passwordField.getError());
        assertTrue(activity.loginButton.isEnabled());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void loginReplyStoresTheLoginAndOpensMain() throws Exception {
        reply("/users/login", 200,
                "{\"access-token\":\"t1\",\"user-id\":7,\"role\":\"teacher\",\"profile\":\"p\"}");
        LoginActivity activity = login("ana", "secret1");
        waitFor(activity::isFinishing);

        assertTrue(requests.get(0).startsWith("/users/login null username=ana&passwordhash=secret1"));
        assertEquals("t1", prefs.getString(app.getString(R.string.pref_access_token), null));
        assertEquals(7, prefs.getInt(app.getString(R.string.pref_userid), 0));
        assertEquals("ana", prefs.getString(app.getString(R.string.pref_username), null));
        assertEquals("teacher", prefs.getString(app.getString(R.string.pref_userrole), null));
        assertStarts(MainActivity.class, nextStarted());
        // the figured-bass palette is asked for with the new token
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/figured-bass/palette Bearer t1")));
    }

    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        String[][] cases = {
                {"200", "{\"status\":20}", app.getString(R.string.msg_login_status_pending)},
                {"200", "{\"status\":30}", app.getString(R.string.msg_login_status_disabled)},
                {"200", "{\"status\":10}", app.getString(R.string.msg_login_invalid)},
                {"503", "{}", app.getString(R.string.err_maintenance_mode)}};
        for (String[] c : cases) {
            reply("/users/login", Integer.parseInt(c[0]), c[1]);
            LoginActivity activity = login("ana", "secret1");
            waitFor(activity.loginButton::isEnabled);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        assertNull(prefs.getString(app.getString(R.string.pref_access_token), null));
    }

    @Test
    public void storedLoginGoesStraightToMainAndMainWithoutOneGoesToLogin() {
        storeLogin("user");
        Intent start = new Intent(app, LoginActivity.class).putExtra("url", "https://x.example/u");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        assertTrue(login.isFinishing());
        Intent main = nextStarted();
        assertStarts(MainActivity.class, main);
        assertEquals("https://x.example/u", main.getStringExtra("url"));

        prefs.edit().clear().commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertStarts(LoginActivity.class, nextStarted());
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheirPages() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.link_password_reset).performClick();
        assertTrue(nextStarted().getDataString().contains("request-password-reset"));
        activity.findViewById(R.id.link_signup).performClick();
        assertTrue(nextStarted().getDataString().contains("signup"));
    }

    @Test
    public void mainShowsTheUserAndLogoutReturnsToLogin() {
        storeLogin("teacher");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ana", activity.usernameView.getText().toString());
        assertEquals(app.getString(R.string.txt_userprofile, app.getString(R.string.txt_role_teacher)),
                activity.userProfileView.getText().toString());
        assertEquals(View.GONE, activity.loginLabel.getVisibility());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        assertNull(prefs.getString(app.getString(R.string.pref_access_token), null));
        assertTrue(activity.isFinishing());
        assertStarts(LoginActivity.class, nextStarted());
    }

    @Test
    public void drawerAndMenuEntriesOpenTheirScreens() {
        storeLogin("student");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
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
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        activity.onOptionsItemSelected(options.findItem(R.id.action_new_from_camera));
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.tv_changeprofile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_change_profile"));
    }

    @Test
    public void proposedExercisesEntryOnlyForTeachersAndStudents() {
        String[][] roles = {{"teacher", "true"}, {"student", "true"}, {"user", "false"}, {"admin", "false"}};
        for (String[] role : roles) {
            storeLogin(role[0]);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            boolean shown = Boolean.parseBoolean(role[1]);
            Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            assertEquals(role[0], shown, drawer.findItem(R.id.nav_proposed_exercises).isVisible());
            Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            assertEquals(role[0], shown, options.findItem(R.id.action_pexercises).isVisible());
        }
    }

    @Test
    public void serverRefusingTheTokenLogsOut() throws Exception {
        storeLogin("user");
        reply("*", 401, "{}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertNull(prefs.getString(app.getString(R.string.pref_access_token), null));
        assertStarts(LoginActivity.class, nextStarted());
    }

    @Test
    public void newLanguageRecreatesSettingsInIt() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(fragment.findPreference(app.getString(R.string.pref_voice_mode)));
        SettingsActivity before = controller.get();

        prefs.edit().putString(app.getString(R.string.pref_locale), "es").commit();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity after = controller.get();
        assertTrue(after != before);
        assertEquals("es", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aboutAndWhatsNewShowTheVersionAndTheChangelog() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.title_activity_about), about.getTitle().toString());
        assertEquals("Version 1.0.71", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_changelog).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        assertEquals("Version 1.0.71", ((TextView) whatsNew.findViewById(R.id.tv_version)).getText().toString());
        whatsNew.findViewById(R.id.tv_changelog).performClick();
        assertTrue(nextStarted().getDataString().contains("changelog"));
    }

    @Test
    public void invitationLoadsTheQuotaChecksTheFormAndSends() throws Exception {
        storeLogin("user");
        reply("/invitation/status", 200, "{\"invitations_used\":1,\"invitations_total\":3}");
        InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        waitFor(() -> activity.formLayout.getVisibility() == View.VISIBLE);
        assertEquals("Invitations used: 1 of 3", activity.statusView.getText().toString());
        assertTrue(requests.get(0).startsWith("/invitation/status Bearer tok"));

        activity.emailField.setText("not-an-address");
        activity.sendButton.performClick();
        assertEquals(app.getString(R.string.msg_invitation_text_notvalid), activity.messageField.getError());
        assertEquals(app.getString(R.string.msg_email_notvalid), activity.emailField.getError());
        assertEquals(1, requests.size());

        reply("/invitation/send", 200, "{\"status\":\"OK\"}");
        activity.emailField.setText("friend@example.org");
        activity.messageField.setText("Join us");
        activity.sendButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.msg_invitation_send_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.get(1).contains("friend@example.org") && requests.get(1).contains("Join us"));
    }

    @Test
    public void invitationLimitsCloseTheScreen() throws Exception {
        storeLogin("user");
        reply("/invitation/status", 200, "{\"invitations_used\":3,\"invitations_total\":3}");
        InvitationActivity full = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        waitFor(full::isFinishing);
        assertEquals(app.getString(R.string.msg_invitation_limit), ShadowToast.getTextOfLatestToast());

        reply("/invitation/status", 200, "{\"invitations_used\":2,\"invitations_total\":3}");
        reply("/invitation/send", 200, "{\"status\":\"limit-exceeded\"}");
        InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        waitFor(() -> activity.formLayout.getVisibility() == View.VISIBLE);
        activity.emailField.setText("friend@example.org");
        activity.messageField.setText("Join us");
        activity.sendButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.msg_invitation_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNotificationOpensMainWithItsUrlOnce() throws Exception {
        Bundle data = new Bundle();
        data.putString("gcm.n.title", "New");
        data.putString("gcm.n.body", "An exercise was corrected");
        data.putString("gcm.n.android_channel_id", app.getString(R.string.ntf_alerts_channel_id));
        data.putString("url", "https://x.example/n");
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.ntf_alerts_channel_id), posted.get(0).getChannelId());
        posted.get(0).contentIntent.send();
        Intent tap = nextStarted();
        assertStarts(MainActivity.class, tap);

        storeLogin("user");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://x.example/n", view.getDataString());
        main.pause().resume();
        assertNull(nextStarted());
    }
}
