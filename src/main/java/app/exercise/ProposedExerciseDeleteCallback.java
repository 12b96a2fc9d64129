/*
 * Turns the reply to a proposed-exercise delete into one result on the ProposedExerciseManager's
 * listener, using the manager's context for localized messages. onResponse first requires an
 * accepted HTTP reply and then a body whose status is OK. Otherwise it maps the raw HTTP code,
 * with 401 and 503 both reported as code 1 and told apart only by message. onFailure handles calls
 * that got no reply, recording the throwable in Crashlytics before telling the listener.
 */
package app.exercise;

import android.util.Log;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import app.net.model.StatusResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Follows ProposedExerciseUploadCallback, but also separates 404 as code 4. Any other value reports code 7 rather
 * than upload's 3.
 */
public class ProposedExerciseDeleteCallback implements retrofit2.Callback<StatusResponse> {

    /**
     * Source of the listener, the context and the log tag shared by all branches.
     */
    public final ProposedExerciseManager manager;

    public ProposedExerciseDeleteCallback(ProposedExerciseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        if (response.isSuccessful()) {
            StatusResponse postResponse = response.body();
            // The comparison is case-sensitive; any status other than exactly "OK" reports code 7.
            if (postResponse != null && postResponse.getStatus().equals("OK")) {
                manager.listener.onSuccess(null);
                // Success carries no payload to the listener.
                Log.i(ProposedExerciseManager.TAG, "Delete OK");
            } else {
                manager.listener.onError(7, manager.context.getString(R.string.err_delete_pexercise));
                Log.e(ProposedExerciseManager.TAG, "Delete Failed");
            }
        } else {
            // The raw code is re-read in each condition; every read gives the same value for this
            // response.
            if (response.raw().code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                manager.listener.onError(1, manager.context.getString(R.string.err_authorization));
                Log.e(ProposedExerciseManager.TAG, "Error Authorization");
            } else
                if (response.raw().code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    manager.listener.onError(4, manager.context.getString(R.string.err_delete_pexercise_notfound));
                    Log.e(ProposedExerciseManager.TAG, "Exercise not Found");
                } else
                    if (response.raw().code() == HttpURLConnection.HTTP_UNAVAILABLE) { // Maintenance Mode Active
                        manager.listener.onError(1, manager.context.getString(R.string.err_maintenance_mode));
                        Log.e(ProposedExerciseManager.TAG, "Error Maintenance Mode Active");
                    } else {
                        // Any other HTTP code lands here, with the raw value kept in the log.
                        manager.listener.onError(7, manager.context.getString(R.string.err_delete_pexercise));
                        Log.e(ProposedExerciseManager.TAG, "Error - Response code: " + response.raw().code());
                    }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        // The log line is written first so it travels with the exception recorded next.
        FirebaseCrashlytics.getInstance().log(
                new StringBuilder("E/")
                        .append(ProposedExerciseManager.TAG)
                        .append(": Error when removing proposed exercise (remote)")
                        .toString());
        FirebaseCrashlytics.getInstance().recordException(t);
        // Failure reports code 3, while an unexpected value above reports 7.
        manager.listener.onError(3, manager.context.getString(R.string.err_delete_pexercise));
        Log.e(ProposedExerciseManager.TAG, "Delete Failed: " + t.getMessage());
    }
}
