/*
 * Robolectric tests for the error-controls screen, run against a replacement HTTP server that each
 * test starts on a free port, with preferences cleared and pointed at that server. There are two
 * ways to open the screen. openLoaded builds the activity normally and pumps the main looper until
 * the server's fourth control has a row. open puts a role in preferences and a Gson-parsed list
 * into a saved-state Bundle, so the list needs no load. Each test then clicks rows or boxes,
 * presses back, and checks whether the activity is finishing, the latest toast, the static saving
 * flag and, where a save succeeds, what the server then returns.
 */
package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.ChoiceItem;
import app.net.model.UserSession;
import app.util.AppUtils;
import app.velralia.VelraliaAdapter;
import stubserver.ReplacementServer;

/** The error controls loaded from the replacement server, and when leaving saves them and when it just closes. */
@RunWith(RobolectricTestRunner.class)
public class ErrcontrolsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void noToken() throws Exception {
        // Port 0 lets the server bind any free port, and baseUrl() reports the address that was
        // actually chosen.
        server = ReplacementServer.start(0, null);
        // clear() drops any token and role from an earlier test, so each test starts logged out
        // with only the API address set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                .putString(context.getString(R.string.pref_api_url), server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as the data file's user (password user-pass), keeping token and role as the app does. */
    private String login(String user) throws Exception {
        // execute() runs the call synchronously on the test thread, and the password is built as
        // the user name plus "-pass". A failed login leaves body() null, so the next line would
        // throw and fail the test.
        UserSession session = AppUtils.createApiService(null, context).login(user, user + "-pass").execute().body();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_access_token), session.getAccessToken())
                .putString(context.getString(R.string.pref_userrole), session.getRole()).commit();
        return session.getAccessToken();
    }

    /** Runs the main looper, where Retrofit delivers, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop is capped at 1500 passes with a 20 ms sleep each, about 30 seconds in all. It
        // sleeps only while the condition is still false, which leaves time for the network thread
        // to post its callback.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) Thread.sleep(20);
        }
        // Turns a timeout into a test failure instead of a silent return.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen fresh and waits for its four controls from the server. */
    private ErrcontrolsActivity openLoaded() throws InterruptedException {
        ErrcontrolsActivity activity = Robolectric.buildActivity(ErrcontrolsActivity.class).setup().get();
        // A view holder exists only once its row is laid out, so position 3, the fourth row,
        // appears only after the server's list has arrived and been bound.
        await(() -> row(activity, 3) != null);
        assertEquals(View.GONE, activity.loadingIndicator.getVisibility());
        return activity;
    }

    /**
     * Maps the items to their checked flags in the same order, so a whole list can be compared
     * with a single Arrays.asList.
     */
    private static List<Boolean> checks(List<ChoiceItem> items) {
        List<Boolean> checked = new ArrayList<>();
        for (ChoiceItem item : items) checked.add(item.getChecked());
        return checked;
    }

    /** Opens the screen as restored after rotation, so the list comes from the Bundle, not the network. */
    private ErrcontrolsActivity open(String role, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_userrole), role).commit();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ChoiceItem objects.
        ArrayList<ChoiceItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<ChoiceItem>>() {}.getType());
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("errcontrols", items);
        // setup(saved) passes the Bundle to both creation and state restore, so the test runs down
        // the rotation path.
        ErrcontrolsActivity activity = Robolectric.buildActivity(ErrcontrolsActivity.class).setup(saved).get();
        // A single idle runs the pending main-thread work so the RecyclerView lays out its rows
        // before the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private VelraliaAdapter.ControlHolder row(ErrcontrolsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_errcontrols);
        // This returns null when the position is not laid out, which is what await in openLoaded
        // polls for.
        return (VelraliaAdapter.ControlHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The first control is in the plan and unchecked; the second is outside the plan and checked.
     */
    private static final String TWO = "[{\"id\":1,\"description\":\"Parallel fifths\",\"availablebyplan\":true,\"checked\":false},"
            + "{\"id\":2,\"description\":\"Hidden octaves\",\"availablebyplan\":false,\"checked\":true}]";

    @Test
    public void loadedControlsAreSavedByATeacherAndReadOnlyForAStudent() throws Exception {
        String token = login("teacher");
        ErrcontrolsActivity teacher = openLoaded();
        // The server's teacher data has three checked controls followed by one outside the plan.
        assertEquals(Arrays.asList(true, true, true, false), checks(teacher.errControls));
        assertFalse(row(teacher, 3).checkBox.isClickable()); // not in the plan
        // Clicking the third box unchecks it, so the server should later hold true, true, false,
        // false.
        row(teacher, 2).checkBox.performClick();
        teacher.onBackPressed();
        // The save reply arrives asynchronously, so the test must pump the looper until the
        // activity finishes.
        await(teacher::isFinishing);
        assertEquals(context.getString(R.string.msg_velralia_save_ok), ShadowToast.getTextOfLatestToast());
        // saving is static, and left true it would carry over to the next test.
        assertFalse(ErrcontrolsActivity.saving.get());
        List<ChoiceItem> saved = AppUtils.createApiService(null, context).getErrorControl("Bearer " + token).execute().body();
        assertEquals(Arrays.asList(true, true, false, false), checks(saved));

        login("student");
        ErrcontrolsActivity student = openLoaded();
        // The student sees the set the teacher just saved.
        assertEquals(Arrays.asList(true, true, false, false), checks(student.errControls));
        assertFalse(row(student, 0).checkBox.isClickable());
        // performClick fires even on a box that is not clickable, so the following asserts show
        // the screen itself ignores the tap.
        row(student, 0).checkBox.performClick();
        assertTrue(student.errControls.get(0).getChecked());
        assertFalse(student.changesMade);
        student.onBackPressed();
        assertTrue(student.isFinishing());
    }

    @Test
    public void aTeacherLeavingBeforeTheListHasComeJustCloses() throws Exception {
        login("teacher");
        // The socket is bound but never answers, so the load request stays pending while back is
        // pressed. try-with-resources closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.pref_api_url),
                    "http://127.0.0.1:" + silent.getLocalPort() + ReplacementServer.PREFIX).commit();
            ErrcontrolsActivity early = Robolectric.buildActivity(ErrcontrolsActivity.class).setup().get();
            early.onBackPressed();
            assertTrue(early.isFinishing());
        }
    }

    @Test
    public void toggledControlIsSavedOnLeaving() {
        // No login happened, so preferences hold a role but no token.
        ErrcontrolsActivity activity = open("teacher", TWO);
        row(activity, 0).checkBox.performClick();
        assertTrue(activity.errControls.get(0).getChecked());
        assertTrue(activity.changesMade);
        // the save starts; with no token it stops at the token check and says so
        activity.onBackPressed();
        // This toast shows that a save was attempted.
        assertEquals(context.getString(R.string.err_token_null), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(ErrcontrolsActivity.saving.get());
    }

    @Test
    public void leavingClosesWithoutSavingWhenUnchangedEmptyOrStudent() {
        String oneChecked = "[{\"id\":3,\"description\":\"Voice crossing\",\"availablebyplan\":true,\"checked\":true}]";
        // a student: the boxes are locked and a row tap explains why
        ErrcontrolsActivity student = open("student", TWO);
        VelraliaAdapter.ControlHolder first = row(student, 0);
        assertFalse(first.checkBox.isClickable());
        first.checkBox.performClick();
        assertFalse(student.errControls.get(0).getChecked());
        assertFalse(student.changesMade);
        first.itemView.performClick();
        assertEquals(context.getString(R.string.msg_velralia_student), ShadowToast.getTextOfLatestToast());
        // Resetting here means the final assertNull sees only toasts raised by the two teacher
        // cases.
        ShadowToast.reset();
        student.onBackPressed();
        assertTrue(student.isFinishing());
        // nothing changed
        ErrcontrolsActivity unchanged = open("teacher", oneChecked);
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        // nothing selected: the only control unchecked
        ErrcontrolsActivity empty = open("teacher", oneChecked);
        row(empty, 0).checkBox.performClick();
        assertTrue(empty.changesMade);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        // none of them asked for a token, so none tried to save
        assertNull(ShadowToast.getLatestToast());
    }
}
