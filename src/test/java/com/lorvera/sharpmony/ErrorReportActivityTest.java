/*
 * Robolectric tests for the error-report screen, a NavHostFragment that moves between a new-report
 * form, the user's report list and a single report. They run against a replacement server started
 * per test, or with no active network. open builds the activity and, for offline runs, clears the
 * shadow connectivity manager's active network first. shown reads the host's primary navigation
 * fragment, that is, the current destination, so tests can reach its fields. send fills the form's
 * description, clicks the send menu item and returns the field's error, or null when validation
 * passed. Each test then checks toasts, the nav destination, the static isSending flag and, after
 * a send, what the server returns.
 */
package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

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

import com.lorvera.sharpmony.ui.errorreport.ErrorReportFragment;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportListFragment;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportNewFragment;

import app.errorreport.ExerciseSpinnerAdapter;
import app.exercise.ExerciseApi;
import app.model.ExerciseSummary;
import app.util.AppUtils;
import stubserver.ReplacementServer;

/** The report form, the user's reports and one report, against the replacement server and offline. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by each call to open, so host() and shown() always refer to the latest activity.
     */
    private ErrorReportActivity activity;
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Called before the server starts, so each test begins from a reset.
        LibraryStatics.reset();
        server = ReplacementServer.start(0, null);
        // Only the API address is written here; unlike the controls test, nothing is cleared.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_api_url), server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as the data file's user (password user-pass) and keeps the token as the app does. */
    private String login(String user) throws Exception {
        // Only the token is stored; this screen's tests do not set a role.
        String token = AppUtils.createApiService(null, context).login(user, user + "-pass").execute().body().getAccessToken();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_access_token), token).commit();
        return token;
    }

    private void open(boolean online) {
        // Only the offline case changes the network; the online case keeps Robolectric's default
        // active network.
        if (!online)
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        // The default destination is the form, nav_new, as the offline test's first visited entry
        // shows.
        activity = Robolectric.buildActivity(ErrorReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Retrofit delivers, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private Fragment shown() {
        // The primary navigation fragment is the one the NavController is currently showing.
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static String text(RecyclerView list, int position, int viewId) {
        // Throws if the row is not laid out, so callers await a view holder first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private String send(ErrorReportNewFragment form, String description) {
        // The reset makes any toast read afterwards belong to this send alone.
        ShadowToast.reset();
        form.descriptionField.setText(description);
        // clickMenuItem goes through the activity's options-menu handling, as a tap on the send
        // action would.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence error = form.descriptionField.getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void reportOnACloudExerciseIsSentAndTheFormCloses() throws Exception {
        String token = login("student");
        open(true);
        ErrorReportNewFragment form = (ErrorReportNewFragment) shown();
        // "none" and the student's two exercises on the server
        await(() -> form.exerciseSpinner.getCount() == 3);
        assertEquals(View.VISIBLE, form.formView.getVisibility());
        form.exerciseSpinner.setSelection(2);
        // The name at index 2 is kept so it can be matched against the report the server stores.
        String exercise = ((ExerciseSpinnerAdapter) form.exerciseSpinner.getAdapter()).names[2];
        assertNull(send(form, "Bar 2 marks hidden octaves that are not there."));
        await(activity::isFinishing);
        assertEquals(context.getString(R.string.msg_errorreport_send_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(ErrorReportNewFragment.isSending);
        // the server now holds it, on the chosen exercise
        ExerciseApi api = AppUtils.createApiService(null, context);
        List<ExerciseSummary> reports = api.getErrorReports("Bearer " + token).execute().body();
        // The student already had one report, so the new one is second in the server's list.
        assertEquals(2, reports.size());
        assertEquals("Bar 2 marks hidden octaves that are not there.", reports.get(1).getDescription());
        // The summary list has no exercise name, so the full report is fetched by its id.
        assertEquals(exercise, api.getErrorReport(reports.get(1).getId(), "Bearer " + token).execute().body().getExerciseName());
    }

    @Test
    public void reportListShowsTheServersReportsAndOneOpensWithItsAnnotations() throws Exception {
        // the teacher has sent none: the empty state, and the list stays
        login("teacher");
        open(true);
        activity.findViewById(R.id.btn_errorreport_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ErrorReportListFragment empty = (ErrorReportListFragment) shown();
        // A hidden progress bar means the load has finished, whatever its result.
        await(() -> empty.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(View.GONE, empty.recyclerView.getVisibility());
        // An empty result leaves the user on the list and does not navigate away.
        assertEquals(R.id.nav_list, empty.navController.getCurrentDestination().getId());

        login("student");
        // Opening a new activity after logging in as the student replaces the field, so the next
        // lookups reach its fragments.
        open(true);
        activity.findViewById(R.id.btn_errorreport_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ErrorReportListFragment list = (ErrorReportListFragment) shown();
        await(() -> list.recyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(View.GONE, list.emptyView.getVisibility());
        String description = "The correction marks parallel fifths in bar 3, but the voices move in contrary motion.";
        assertEquals(description, text(list.recyclerView, 0, R.id.tv_description));

        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_report, list.navController.getCurrentDestination().getId());
        ErrorReportFragment report = (ErrorReportFragment) shown();
        // Waiting for position 2 means all three rows are bound.
        await(() -> report.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // the details, the annotations' title and the one annotation
        assertEquals(3, report.adapter.getItemCount());
        assertEquals("Cadence in G major", text(report.recyclerView, 0, R.id.tv_exercise));
        assertEquals(description, text(report.recyclerView, 0, R.id.tv_description));
        assertEquals(context.getString(R.string.errorreport_annotations), text(report.recyclerView, 1, R.id.tv_title));
        assertEquals("teacher", text(report.recyclerView, 2, R.id.tv_username));
        assertEquals("Checked: the tenor and bass do form fifths by contrary motion; the mark stays.",
                text(report.recyclerView, 2, R.id.tv_annotation));
    }

    @Test
    public void descriptionMustHoldOneTo4096Characters() {
        open(false);
        ErrorReportNewFragment form = (ErrorReportNewFragment) shown();
        // offline the form still opens, with only the "none" exercise
        assertEquals(1, form.exerciseSpinner.getCount());
        // getSelectedItem returns an Object, so it is compared with the boxed -1 that the "none"
        // entry holds.
        assertEquals(-1, form.exerciseSpinner.getSelectedItem());
        assertEquals(context.getString(R.string.title_errorreport_new), activity.getSupportActionBar().getTitle().toString());

        // An empty description fails validation before any toast, so nothing is sent.
        assertEquals(context.getString(R.string.msg_errorreport_description_invalid), send(form, ""));
        assertNull(ShadowToast.getLatestToast());
        // 4097 characters is one over the limit.
        char[] text = new char[4097];
        Arrays.fill(text, 'a');
        assertEquals(context.getString(R.string.msg_errorreport_description_toolong), send(form, new String(text)));
        assertNull(ShadowToast.getLatestToast());
        // 4096 characters pass and go on to the send, which stops at the connection check
        assertNull(send(form, new String(text, 0, 4096)));
        assertEquals(context.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(ErrorReportNewFragment.isSending);
        // A send that stops at the connection check leaves the form open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reportListOfflineSaysSoAndReturnsToTheForm() {
        open(false);
        NavController navController = host().getNavController();
        List<Integer> visited = new ArrayList<>();
        // NavController calls a new listener at once with the current destination, which is why
        // the list starts with nav_new.
        navController.addOnDestinationChangedListener((controller, destination, args) -> visited.add(destination.getId()));
        ShadowToast.reset();
        activity.findViewById(R.id.btn_errorreport_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        // The list destination is entered and then left straight back to the form.
        assertEquals(Arrays.asList(R.id.nav_new, R.id.nav_list, R.id.nav_new), visited);
    }
}
