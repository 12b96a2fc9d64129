package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lorvera.sharpmony.ui.errorreport.ErrorReportNewFragment;

/** The report form and its way to the list, offline: what needs no server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ErrorReportActivity activity;

    @Before
    public void openOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(ErrorReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private String send(ErrorReportNewFragment form, String description) {
        ShadowToast.reset();
        form.descriptionField.setText(description);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence error = form.descriptionField.getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void descriptionMustHoldOneTo4096Characters() {
        ErrorReportNewFragment form = (ErrorReportNewFragment) host().getChildFragmentManager().getPrimaryNavigationFragment();
        // offline the form still opens, with only the "none" exercise
        assertEquals(1, form.exerciseSpinner.getCount());
        assertEquals(-1, form.exerciseSpinner.getSelectedItem());
        assertEquals(context.getString(R.string.title_errorreport_new), activity.getSupportActionBar().getTitle().toString());

        assertEquals(context.getString(R.string.msg_errorreport_description_invalid), send(form, ""));
        assertNull(ShadowToast.getLatestToast());
        char[] text = new char[4097];
        Arrays.fill(text, 'a');
        assertEquals(context.getString(R.string.msg_errorreport_description_toolong), send(form, new String(text)));
        assertNull(ShadowToast.getLatestToast());
        // 4096 characters pass and go on to the send, which stops at the connection check
        assertNull(send(form, new String(text, 0, 4096)));
        assertEquals(context.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(ErrorReportNewFragment.isSending);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reportListOfflineSaysSoAndReturnsToTheForm() {
        NavController navController = host().getNavController();
        List<Integer> visited = new ArrayList<>();
        navController.addOnDestinationChangedListener((controller, destination, args) -> visited.add(destination.getId()));
        ShadowToast.reset();
        activity.findViewById(R.id.btn_errorreport_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(R.id.nav_new, R.id.nav_list, R.id.nav_new), visited);
    }
}
