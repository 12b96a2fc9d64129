/*
 * Hosts the exercise lists as tabs under a ViewPager, with a navigation drawer that opens the
 * app's other screens. onCreate picks TeacherTabsAdapter or StudentTabsAdapter from
 * AppUtils.isTeacher and hides the drawer's new-exercise item for non-teachers. The drawer item
 * and the teacher-only action_new both go through openNewExercise, which opens NewexerciseActivity
 * in proposal mode. EventBus events reach this activity only between onResume and onPause, while
 * preference changes are listened to from onCreate to onDestroy, and a pref_locale change
 * recreates the activity.
 */
package com.lorvera.sharpmony;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.PExercisesProfileListener;
import app.exercise.remote.StudentTabsAdapter;
import app.exercise.remote.TeacherTabsAdapter;
import app.event.ExerciseStatusEvent;
import app.event.ExerciseSyncFailedEvent;

import app.util.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PExercisesActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onCreate; onChangeTabEvent still checks it for null before selecting a tab.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pexercises);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.view_pager);
        // setupWithViewPager also watches for adapter changes, so the tabs are filled once an
        // adapter is set further down in onCreate.
        tabLayout = findViewById(R.id.tabs);
        // Connect the layouts (tabs and viewPager, which controls the fragments).
        tabLayout.setupWithViewPager(viewPager);

        // menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the drawer to the toolbar's navigation button; syncState makes that
        // button match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Every view below is looked up in the same header view at index 0.
        View headerLayout = navigationView.getHeaderView(0);
        TextView usernameTextView = headerLayout.findViewById(R.id.tv_username);

        // user profile
        View profileLayout = navigationView.getHeaderView(0).findViewById(
            R.id.layout_userprofile);
        TextView userProfileTextView = navigationView.getHeaderView(0)
            .findViewById(R.id.tv_userprofile);
        TextView changeProfileTextView = navigationView.getHeaderView(0)
            .findViewById(R.id.tv_changeprofile);
        changeProfileTextView
            .setOnClickListener(new PExercisesProfileListener(this));
        // txt_userprofile must contain one format placeholder, which is filled with AppUtils.getRoleLabel's
        // result.
        userProfileTextView.setText(String.format(getString(R.string.txt_userprofile),
                AppUtils.getRoleLabel(getBaseContext())));
        // The profile block is shown for every role, with the role label filled in above.
        profileLayout.setVisibility(View.VISIBLE);

        // update the values of the username received in the login
        String username = AppUtils.getUserName(getBaseContext());
        // When no username is stored, the header keeps the text set in its layout.
        if (username != null) {
            usernameTextView.setText(username);
        }

        MenuItem menuNewExercise = navigationView.getMenu().findItem(
            R.id.nav_new_exercise);

        // depending on the user logged in, update the interface
        if (AppUtils.isTeacher(this)) {
            // Teachers get the teacher tabs. Students get the student tabs, and the new-exercise
            // drawer item is hidden; openNewExercise also checks the role, so hiding the item is
            // not the only guard.
            TeacherTabsAdapter adapter = new TeacherTabsAdapter(this,
                    getSupportFragmentManager());
            viewPager.setAdapter(adapter);
        } else {
            StudentTabsAdapter adapter = new StudentTabsAdapter(this,
                    getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            menuNewExercise.setVisible(false);
        }

        // Uses the default shared preferences; onDestroy unregisters from the same object, so the
        // listener lasts only as long as this activity.
        PreferenceManager.getDefaultSharedPreferences(PExercisesActivity.this)
            .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each case starts one activity or logs out. The drawer is then closed for every item, and
     * returning true shows the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {

            case R.id.nav_new_exercise: {
              openNewExercise();
              break;
            }
            case R.id.nav_whatsnew: {
                Intent whatsNewIntent = new Intent(this,
                        WhatsNewActivity.class);
                startActivity(whatsNewIntent);
                break;
            }
            case R.id.nav_errcontrols: {
                Intent errcontrolsIntent = new Intent(this,
                        ErrcontrolsActivity.class);
                startActivity(errcontrolsIntent);
                break;
            }
            case R.id.nav_errorreport: {
                Intent reportErrorIntent = new Intent(this,
                        ErrorReportActivity.class);
                startActivity(reportErrorIntent);
                break;
            }
            case R.id.nav_about: {
                Intent aboutIntent = new Intent(this,
                        AboutActivity.class);
                startActivity(aboutIntent);
                break;
            }
            case R.id.nav_settings: {
                Intent settingsIntent = new Intent(this,
                        SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            }
            case R.id.nav_logout: {
                logout();
                break;
            }

            default:
                break;

        }

        // close the sliding menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The teacher menu holds action_new. Returning false for other roles means no options menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add items to the action bar if it is present.
        if (AppUtils.isTeacher(this)) {
            // If the user is a teacher:
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_pexercices_teacher, menu);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only action_new is handled here; every other id, Home/Up included, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_new:
                // open a new proposed exercise activity
                openNewExercise();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs out of the account and goes to the LoginActivity.
     */
    public final void logout() {
        // Stored login data is cleared before LoginActivity starts, so the login screen opens with
        // no saved session.
        AppUtils.clearLoginPreferences(getBaseContext());
        // Open the login screen
        Intent login = new Intent(PExercisesActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen cannot
        // return to this activity.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    public final void openNewExercise() {
        // Does nothing when AppUtils.isTeacher(this) is false, whichever menu it was reached from. The
        // isproposed extra makes NewexerciseActivity show its proposal fields.
        if (AppUtils.isTeacher(this)) {
            Intent intent = new Intent(this, NewexerciseActivity.class);
            intent.putExtra(getString(R.string.extra_exercise_isproposed),
                true);
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(PExercisesActivity.this)
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the Back press and is closed; only when it is closed does Back
        // leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Selects the second tab when the event is received
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ExerciseStatusEvent event) {
        if (tabLayout != null) {
            // Index 1 is the second tab. getTabAt returns null when there are fewer than two tabs,
            // so the null check keeps this from failing.
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Logs out when the event is received
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(ExerciseSyncFailedEvent event) {
        // A sync failure ends the session through the same logout path the drawer uses.
        logout();
    }

    @Override
    public void onPause() {
        // Unregistering on pause means events posted while the activity is in the background are
        // not handled here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // EventBus throws if a subscriber registers twice, so registration happens only when it is
        // not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // update the activity if language is changed
        switch (key) {
            // Only the locale key matters here; recreate rebuilds the activity and its views, and
            // other keys are ignored.
            case "pref_locale":
                PExercisesActivity.this.recreate();
                break;
        }
    }
}
