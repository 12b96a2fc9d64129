/*
 * Shows the preferences from user_settings in a PreferenceFragmentCompat placed in
 * fragment_container. The activity listens to the default shared preferences from onCreate until
 * onDestroy and recreates itself when pref_locale changes.
 */
package com.lorvera.sharpmony;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.ui.handlers.BaseActivity;

public class SettingsActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds this activity, so onDestroy unregisters from the same default preferences that
     * onCreate registered on.
     */
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // replace, not add: after a recreate, the restored fragment is swapped for a new one, so a
        // second copy is never stacked.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment())
                .commit();

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Preferences loaded here are saved to the default shared preferences, which is where the
     * activity's listener watches for pref_locale.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.user_settings);
        }
    }

    /**
     * The toolbar's Up button acts like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // update the activity if language is changed
        switch(key){
            // recreate rebuilds this screen and the fragment after the locale preference changes.
            case "pref_locale":
                this.recreate();
                break;
        }
    }

}
