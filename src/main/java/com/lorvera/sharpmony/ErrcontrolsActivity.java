/*
 * Shows a list of choice items loaded from the API, or restored from saved state after a rotation,
 * and saves the checked ones when the user leaves through back or up navigation. The load request
 * is handed to ErrcontrolsLoadCallback with this activity. Leaving runs saveErrControls. Students,
 * an unloaded list, no changes or nothing selected just finish; otherwise the ids are posted and
 * the activity finishes when the reply or failure arrives. The static saving flag blocks a second
 * save while one is pending, and each exit path in the save flow clears it.
 */
package com.lorvera.sharpmony;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.text.StringUtils;

import app.velralia.VelraliaAdapter;
import app.model.ChoiceItem;
import app.net.model.StatusResponse;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.ErrcontrolsLoadCallback;
import app.ui.handlers.ErrcontrolsOptionsHolder;
import app.util.AppUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ErrcontrolsActivity extends BaseActivity {

    public static final String TAG = ErrcontrolsActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance, including one recreated mid-save; set just before
     * the save request and cleared by exitWithMessage, exitWithMessageFrom and the success branch.
     */
    public static final AtomicBoolean saving = new AtomicBoolean(false);
    /**
     * Only assigned from the saved bundle here, so it is null on a fresh start and a network load
     * follows.
     */
    public ArrayList<ChoiceItem> errControls;
    public VelraliaAdapter adapter;
    public ProgressBar loadingIndicator;
    public Toast toast;
    /**
     * this is used to flush the data only when it has been modified and when
     * at least one of its options is available and checked
     */
    public boolean changesMade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errcontrols);
        // Reset before the bundle is read so that a fresh start never carries pending changes.
        changesMade = false;
        // restore previous state when rotating device
        if (savedInstanceState != null) {
            // get saved error controls
            errControls = savedInstanceState.getParcelableArrayList("errcontrols");
            // get previous changes state
            changesMade = savedInstanceState.getBoolean("changesMade");
        }
        // set support action bar at first, mainly after rotation
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // check if instance of ActionBar exists
        if  (getSupportActionBar() != null) {
            // enable back navigation button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // enable the home button
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        loadingIndicator = findViewById(R.id.pb_loading_indicator);
        // find out user role
        boolean isStudent = AppUtils.isStudent(this);
        ErrcontrolsOptionsHolder optionsHolder = new ErrcontrolsOptionsHolder(this, isStudent);
        adapter = new VelraliaAdapter(this, optionsHolder, isStudent);
        RecyclerView errcontrolsList = findViewById(R.id.recyclerview_errcontrols);
        // we need a linear layout manager with a divider decorator ...
        errcontrolsList.setHasFixedSize(true);
        errcontrolsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        errcontrolsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    	errcontrolsList.setAdapter(adapter);
        // A restored list goes straight to the adapter, so no request is made after a rotation.
        if (errControls != null) {
            adapter.items = errControls;
            // notify the adapter's observers of the new data
            adapter.notifyDataSetChanged();
        }
        else {
            // The resource id stays -1 unless exit is set, and it is read only when exit is true.
            boolean exit = false;
            int errorMessageResId = -1;
            loadingIndicator.setVisibility(View.VISIBLE); 
            if (!AppUtils.isNetworkAvailable(this)) {
                errorMessageResId = R.string.err_no_internet;
                exit = true;
            }
            else {
            	String token = AppUtils.getAccessToken(this);
                Log.i(TAG, "Token is " + (token != null ? "set" : "null"));
            	if (token == null) {
                    errorMessageResId = R.string.err_token_null;
                    exit = true;
            	} else {
            		// The request is asynchronous; onCreate returns at once and the reply is
            		// handled by ErrcontrolsLoadCallback.
            		AppUtils.createApiService(null, this)
                            .getErrorControl("Bearer " + token)
    	    		        .enqueue(new ErrcontrolsLoadCallback(this));
            	}
			}
            // Both the offline and the missing-token cases end the activity with a toast instead
            // of leaving the spinner up.
            if (exit) exitWithMessage(getString(errorMessageResId));
        }
    }

    /**
     * Same effect as exitWithMessage, but static so that callback code holding only a reference to
     * the activity can call it.
     */
    public static void exitWithMessageFrom(ErrcontrolsActivity activity, String msg) {
        activity.showToast(msg);
        saving.set(false);
        activity.finish();
    }

    public final void exitWithMessage(String msg) {
        showToast(msg);
        saving.set(false);
        this.finish();
    }

    public void showToast(String msg) {
        // The previous toast is cancelled so rapid messages replace each other instead of
        // queueing.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this.getBaseContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing is left to saveErrControls, which finishes at once or
        // after the save request ends.
        saveErrControls();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // if error controls not null, then we have
        // browsed sthg, so we save it for future
        // instance restoration
        if (errControls != null) {
            // Stored under the "errcontrols" key that onCreate reads back, together with the
            // changesMade flag.
            savedInstanceState.putParcelableArrayList("errcontrols", errControls);
        }
        savedInstanceState.putBoolean("changesMade", changesMade);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        saveErrControls();
        // Navigation is not done here; saveErrControls finishes the activity itself.
        return false;
    }

    /**
     * Collects the ids of items that are both available by plan and checked, then either finishes
     * at once or posts them and finishes from the callback.
     */
    public final void saveErrControls() {
        if (AppUtils.isStudent(this)) {
            finish();
            return;
        }
        // Left before the list has come: there is nothing to save.
        if (adapter.items == null) {
            finish();
            return;
        }
        // Example: items 3 (available, checked), 5 (available, unchecked) and 8 (unavailable,
        // checked) give ids [3].
        ArrayList<Integer> ids = new ArrayList<>();
        for (ChoiceItem errControl : adapter.items) {
            if (errControl.getAvailableByPlan() && errControl.getChecked()) ids.add(errControl.getId());
        }
        // Without changes, or with an empty selection, nothing is sent and the screen just closes.
        if (!changesMade || ids.size() == 0) {
            finish();
            return;
        }
        // A second back press while a request is pending returns without finishing; the pending
        // callback closes the activity.
        if (saving.get()) return;
        saving.set(true);
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(this.getString(R.string.msg_saving));
        // Not cancelable, so the user cannot interact while the save is in flight.
        progressDialog.setCancelable(false);
        // show progress dialog
        progressDialog.show();
        // get access token
        String token = AppUtils.getAccessToken(this);
        Log.i(TAG, "Token is " + (token != null ? "set" : "null"));
        if (token == null) {
            // The dialog is dismissed before exiting, since no callback will run to close it.
            progressDialog.dismiss();
            exitWithMessage(this.getString(R.string.err_token_null));
            return;
        }
    	Call<StatusResponse> call = AppUtils.createApiService(null, this)
                .saveErrorControl(ids, "Bearer " + token);
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Dismissing is skipped once the activity is destroyed, because its window is
                // gone.
                if (!isDestroyed()) progressDialog.dismiss();
                if (response.isSuccessful()) {
                    StatusResponse body = response.body();
                    // A null body or any status other than "OK" is treated as a failed save.
                    if (body != null && body.getStatus().equals("OK")) {
						showToast(getString(R.string.msg_velralia_save_ok));
						saving.set(false);
                        finish();
						return;
					}
                    exitWithMessageFrom(ErrcontrolsActivity.this, getString(R.string.err_save_errcontrols));
                    return;
                }
                // 401 and 503 get their own messages; every other error code falls through to the
                // generic save error.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // unauthorized
                    exitWithMessageFrom(ErrcontrolsActivity.this, getString(R.string.err_authorization));
                    return;
                }
                if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // maintenance mode
                    exitWithMessageFrom(ErrcontrolsActivity.this, getString(R.string.err_maintenance_mode));
                    return;
                }
                exitWithMessageFrom(ErrcontrolsActivity.this, getString(R.string.err_save_errcontrols));
            }
            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (!isDestroyed()) progressDialog.dismiss();
                // The throwable is logged and reported to Crashlytics before the activity exits.
                StringUtils.logError(StringUtils.newBuilder("E/"), TAG, "Error when saving the error controls", FirebaseCrashlytics.getInstance(), t);
                exitWithMessageFrom(ErrcontrolsActivity.this, getString(R.string.err_save_errcontrols));
            }
        });
    }
}
