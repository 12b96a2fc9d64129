/*
 * Runs the main screen. It sends users without a stored access token to login, runs a one-time
 * data migration keyed on a stored version code, builds the toolbar, tab pager and navigation
 * drawer, and routes drawer and action-bar items to other screens. Login state drives the drawer
 * header, the login and logout items and a freshly built pager adapter through updateLoginState. A
 * count kept in default shared preferences feeds two badges through updateBadgeCount, which also
 * reacts to preference changes. EventBus events arrive only between onResume and onPause, and a
 * "url" extra from the launching or a new intent is opened on the next resume.
 */
package com.lorvera.sharpmony;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.MainChangeProfileListener;
import app.ui.handlers.MainDownloadDialogListener;
import app.ui.handlers.MainMenuItemListener;
import app.ui.handlers.MainLogoutListener;
import app.async.AppConstants;
import app.ui.handlers.data.Migrations;
import app.exercise.viewmodel.ExerciseDraftRepository;
import app.exercise.db.ExerciseLocalDao;
import app.event.ExerciseStatusEvent;
import app.event.ExerciseSyncFailedEvent;
import app.event.UpdateAppEvent;
import app.exercise.dialog.ExercisesPagerAdapter;
import app.permission.ImagePickerPermissionListener;
import app.exercise.media.ExerciseImageUploader;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppUtils;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lorvera.sharpmony.data.local.ExerciseDb;
import com.karumi.dexter.Dexter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static flag, so it is shared by every instance of this activity. It is set in onResume and
     * cleared in onPause, and onUpdateApp shows its dialog only while it is true.
     */
    public static boolean resumed;

    public TabLayout tabLayout;

    /**
     * Gets a new adapter on every updateLoginState call, so the tab pages always match the current
     * login flag.
     */
    public ViewPager viewPager;
    public TextView loginLabel;
    public TextView usernameView;
    public View userProfileLayout;
    public TextView userProfileView;
    /**
     * Keeps the last toast so showToast can cancel it before the next one appears, which stops
     * messages from queuing up.
     */
    public Toast toast;
    public MenuItem loginMenuItem;
    public MenuItem logoutMenuItem;
    /**
     * navCounter is set in onCreate and menuCounter in onCreateOptionsMenu. updateBadgeCount does
     * nothing until both exist.
     */
    public TextView navCounter;
    public TextView menuCounter;

    public boolean loggedIn;

    /**
     * Static holder for a link taken from the intent's "url" extra. onResume opens it once and
     * then sets it back to null.
     */
    public static String pendingUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // When AppUtils.getAccessToken returns null, logout() starts the login screen and calls finish(). finish()
        // does not end this method, so the rest of the setup still runs on a finishing activity.
        loggedIn = AppUtils.getAccessToken(getBaseContext()) != null;
        if (!loggedIn) {
            logout();
        }

        // One-time data migration when the stored version code differs
        Application app = getApplication();
        Context appContext = app.getApplicationContext();
        // An absent key reads as 0, so a store that has never held a version code enters the
        // migration branch below.
        int lastVersionCode = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt(appContext.getString(R.string.pref_last_version_code), 0);
        // Any stored value other than 100071 enters this block, and the block then writes 100071.
        // For example, stored 0 runs the user-id assignment and stores 100071, and the next launch
        // skips the whole block.
        if (lastVersionCode != 100071) {
            // The user-id assignment runs only when no value was stored yet (default 0). Other old values
            // skip it and are just overwritten.
            if (lastVersionCode == 0) {
                try {
                    ExerciseDb exerciseDb = ExerciseDb.getInstance(app);
                    ExerciseLocalDao dao = exerciseDb.getExerciseLocalDao();
                    new ExerciseDraftRepository.AssignUserIdTask(dao).execute(AppUtils.getUserId(appContext));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("E/" + Migrations.TAG + ": Error MIGRATION_1");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            versionEditor.putInt(appContext.getString(R.string.pref_last_version_code), 100071);
            versionEditor.apply();
        }

        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        FirebaseInAppMessaging inAppMessaging = firebaseApp.get(FirebaseInAppMessaging.class);
        // Unsuppresses in-app messages so Firebase In-App Messaging can show them on this screen.
        inAppMessaging.setMessagesSuppressed(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.applyToolbarFont(toolbar, this);

        viewPager = findViewById(R.id.view_pager);

        tabLayout = findViewById(R.id.tabs);
        // The tabs mirror the pager's pages. The pager gets its adapter later, in
        // updateLoginState.
        tabLayout.setupWithViewPager(viewPager);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar's drawer icon matches the drawer's
        // current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // All header views come from header 0 of the navigation view, and updateLoginState later
        // changes their visibility and text.
        loginLabel = navigationView.getHeaderView(0).findViewById(R.id.tv_login);
        usernameView = navigationView.getHeaderView(0).findViewById(R.id.tv_username);
        userProfileLayout = navigationView.getHeaderView(0).findViewById(R.id.layout_userprofile);
        userProfileView = navigationView.getHeaderView(0).findViewById(R.id.tv_userprofile);
        TextView changeProfileView = navigationView.getHeaderView(0).findViewById(R.id.tv_changeprofile);
        changeProfileView.setOnClickListener(new MainChangeProfileListener(this));

        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        logoutMenuItem = menu.findItem(R.id.nav_logout);
        MenuItem proposedMenuItem = menu.findItem(R.id.nav_proposed_exercises);
        // The badge lives in the proposed-exercises item's action view, so that layout must
        // contain R.id.counter.
        navCounter = proposedMenuItem.getActionView().findViewById(R.id.counter);
        // Hidden unless AppUtils.hasMusicRole(this) is true. The options menu applies the same test to its own
        // entry.
        if (!AppUtils.hasMusicRole(this)) {
            proposedMenuItem.setVisible(false);
        }

        loginLabel.setOnClickListener(new MainLogoutListener(this));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the unregister call in onDestroy. While registered, changes to the locale or
        // proposed-exercise count keys reach onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Must run after the header views and menu items above are assigned, because
        // updateLoginState writes to all of them.
        updateLoginState(loggedIn);

        Log.i(AppConstants.LOG_TAG, "Check for App updates disabled");

        Intent intent = getIntent();
        pendingUrl = intent.getStringExtra("url");
        // Removes the extra so this activity's stored intent no longer carries the link once it
        // has been copied into pendingUrl.
        intent.removeExtra("url");

        // Observes the palette list for as long as this activity's lifecycle allows and only logs
        // its size on each change.
        ExerciseDb.getInstance(app).getPaletteDao()
                .getPalettes().observe(this, new Observer<List<?>>() {
            @Override
            public void onChanged(List<?> palettes) {
                Log.i(TAG, "Palette DB Size: " + palettes.size());
            }
        });
    }

    /**
     * Reads the stored proposed-exercise count and writes the same text to both badges. For
     * example, 3 shows "3", 12 shows "+9", and 0 (or a missing key) hides both badges and sets
     * their text to "0".
     */
    public final void updateBadgeCount() {
        if ((navCounter == null) || (menuCounter == null)) {
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int newCount = settings.getInt(getString(R.string.pref_count_pexercises), 0);
        String countStr = String.valueOf(newCount);
        if (newCount >= 10) {
            countStr = "+9";
        }
        navCounter.setText(countStr);
        menuCounter.setText(countStr);

        if (newCount > 0) {
            menuCounter.setVisibility(View.VISIBLE);
            navCounter.setVisibility(View.VISIBLE);
        } else {
            menuCounter.setText("0");
            navCounter.setText("0");
            menuCounter.setVisibility(View.GONE);
            navCounter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an existing instance is brought to the front with a new intent. The link
        // replaces any earlier one and is opened by the onResume that follows.
        pendingUrl = intent.getStringExtra("url");
        intent.removeExtra("url");
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_new_exercise) {
            startActivity(new Intent(MainActivity.this, NewexerciseActivity.class));

        } else if (id == R.id.nav_proposed_exercises) {
            startActivity(new Intent(MainActivity.this, PExercisesActivity.class));

        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_invitation) {
            Intent intent = new Intent(this, InvitationActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_whatsnew) {
            Intent intent = new Intent(this, WhatsNewActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_errorreport) {
            Intent intent = new Intent(this, ErrorReportActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_errcontrols) {
            Intent intent = new Intent(this, ErrcontrolsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_login || id == R.id.nav_logout) {
            logout();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only falls through to the default back handling
        // when the drawer is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // menuCounter is assigned here, after navCounter was assigned in onCreate, so the
        // updateBadgeCount call below can fill both badges.
        MenuItem proposedMenuItem = menu.findItem(R.id.action_pexercises);
        View proposedActionView = proposedMenuItem.getActionView();
        menuCounter = proposedActionView.findViewById(R.id.counter_badge);
        if (!AppUtils.hasMusicRole(this)) {
            proposedMenuItem.setVisible(false);
        } else {
            updateBadgeCount();
            // A custom action view does not send clicks to onOptionsItemSelected by itself, so the
            // view gets its own listener, built with the menu and the item.
            proposedActionView.setOnClickListener(new MainMenuItemListener(menu, proposedMenuItem));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new) {
            Intent intent = new Intent(MainActivity.this, NewexerciseActivity.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.action_pexercises) {
            startActivity(new Intent(MainActivity.this, PExercisesActivity.class));
            return true;

        } else if (id == R.id.action_new_from_camera) {
            PackageManager pm = this.getPackageManager();
            // FEATURE_CAMERA_ANY accepts a front, back or external camera. Without one, only a
            // toast is shown.
            boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            if (hasCamera) {
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(cameraIntent, 100);
            } else {
                showToast(getString(R.string.msg_device_nocamera));
            }
            return true;

        } else if (id == R.id.action_new_from_gallery) {
            ImagePickerPermissionListener permissionListener = new ImagePickerPermissionListener(this);
            // Asks for storage read permission through Dexter. ImagePickerPermissionListener,
            // built with this activity, handles what happens after the answer.
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(permissionListener)
                    .check();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The link is opened at most once. It is cleared whether or not an app could handle it,
        // and when no app can, a toast shows the link instead.
        if (pendingUrl != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                showToast(String.format(getString(R.string.err_open_url), pendingUrl));
            }
            pendingUrl = null;
        }
    }

    @Override
    public void onPause() {
        // Paired with the register call in onResume, so events posted while this screen is paused
        // are not delivered to it.
        EventBus.getDefault().unregister(this);
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The dialog is built every time, but it is shown, and the current time stored under the
     * last-update-check key, only while the resumed flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApp(UpdateAppEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_newversion_title);
        builder.setMessage(R.string.dialog_newversion);
        builder.setPositiveButton(R.string.action_donwload, new MainDownloadDialogListener(this));
        builder.setNegativeButton(R.string.action_cancel, null);
        AlertDialog alert = builder.create();

        if (resumed) {
            long lastCheck = System.currentTimeMillis();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(getString(R.string.pref_last_check_update_app), lastCheck);
            editor.apply();
            alert.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ExerciseStatusEvent event) {
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.select();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(ExerciseSyncFailedEvent logoutEvent) {
        logout();
    }

    /**
     * Clears the stored login data, opens LoginActivity and finishes this activity, so it is
     * removed from the back stack.
     */
    public void logout() {
        AppUtils.clearLoginPreferences(getBaseContext());
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * When the user counts as logged in but AppUtils.getUserName returns null, AppUtils.clearLoginPreferences runs and the method calls
     * itself once with false to show the logged-out views.
     */
    public final void updateLoginState(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (loggedIn) {
            String username = AppUtils.getUserName(getBaseContext());
            if (username != null) {
                usernameView.setText(username);
                usernameView.setVisibility(View.VISIBLE);
                userProfileLayout.setVisibility(View.VISIBLE);
                userProfileView.setText(String.format(getString(R.string.txt_userprofile),
                        AppUtils.getRoleLabel(getBaseContext())));
                loginLabel.setVisibility(View.GONE);
                loginMenuItem.setVisible(false);
                logoutMenuItem.setVisible(true);

            } else {
                // user profile without username - Logout
                AppUtils.clearLoginPreferences(getBaseContext());
                updateLoginState(false);
            }
        } else {
            usernameView.setVisibility(View.GONE);
            userProfileView.setVisibility(View.INVISIBLE);
            userProfileView.setText(R.string.txt_role_user);
            loginLabel.setVisibility(View.VISIBLE);
            loginMenuItem.setVisible(true);
            logoutMenuItem.setVisible(false);
        }
        // A new adapter is built from the login flag on each call and replaces the pager's
        // previous pages.
        ExercisesPagerAdapter pagerAdapter = new ExercisesPagerAdapter(loggedIn, this,
                getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Cancelling the previous toast first means only the latest message stays on screen.
     */
    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri exerciseImageUri = null;
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    ExerciseImageUploader.uploadExerciseImage(this, exerciseImageUri);
                    break;
                } else if (resultCode == RESULT_CANCELED) {
                    break;
                }
                showToast(getString(R.string.err_capture_image));
                break;
            case 200:
                // A result of OK with a null intent or no data URI does not upload. It falls
                // through to the error toast, the same as a failed result.
                if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                    exerciseImageUri = intent.getData();
                    ExerciseImageUploader.uploadExerciseImage(this, exerciseImageUri);
                    break;
                } else if (resultCode == RESULT_CANCELED) {
                    break;
                }
                showToast(getString(R.string.err_capture_image));
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_locale":
                recreate();
                break;
            case "pref_count_pexercises":
                updateBadgeCount();
                break;
        }
    }
}
