/*
 * Turns the reply to a proposed-exercise upload into one result on the ProposedExerciseManager's
 * listener, with messages from the manager's context. An accepted reply is then checked for a body
 * status. A rejected one is sorted by its raw HTTP code, where only 401 and 503 get their own
 * messages. A call with no reply is recorded in Crashlytics first.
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
 * Success needs an accepted reply and a body status of exactly "OK". An accepted reply with any
 * other status, or no body, reports code 7.
 */
public class ProposedExerciseUploadCallback implements retrofit2.Callback<StatusResponse> {

    /**
     * Source of the listener, context and tag used by every path.
     */
    public final ProposedExerciseManager manager;

    public ProposedExerciseUploadCallback(ProposedExerciseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        if (response.isSuccessful()) {
            StatusResponse postResponse = response.body();
            // The comparison is case-sensitive, so "ok" counts as failure.
            if (postResponse != null && postResponse.getStatus().equals("OK")) {
                // No payload is passed on success.
                manager.listener.onSuccess(null);
                Log.i(ProposedExerciseManager.TAG, "Upload OK");
            } else {
                manager.listener.onError(7, manager.context.getString(R.string.err_upload_pexercise));
                // Also reached for a 2xx reply with an empty body.
                Log.e(ProposedExerciseManager.TAG, "Upload Failed");
            }
        } else {
            // 401 and 503 report code 1. Any other value reports code 3 here, while ProposedExerciseExportCallback
            // uses 7 for the same case.
            if (response.raw().code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                manager.listener.onError(1, manager.context.getString(R.string.err_authorization));
                Log.e(ProposedExerciseManager.TAG, "Error Authorization");
            } else
                if (response.raw().code() == HttpURLConnection.HTTP_UNAVAILABLE) { // Maintenance Mode Active
                    manager.listener.onError(1, manager.context.getString(R.string.err_maintenance_mode));
                    Log.e(ProposedExerciseManager.TAG, "Error Maintenance Mode Active");
                } else {
                    // 404 also lands here, since only 401 and 503 are matched above.
                    manager.listener.onError(3, manager.context.getString(R.string.err_upload_pexercise));
                    Log.e(ProposedExerciseManager.TAG, "Error - Response code: " + response.raw().code());
                }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        // The Crashlytics log line comes before recordException so the message accompanies the
        // recorded throwable.
        FirebaseCrashlytics.getInstance().log(
                new StringBuilder("E/")
                        .append(ProposedExerciseManager.TAG)
                        .append(": Error when uploading the proposed exercise")
                        .toString());
        FirebaseCrashlytics.getInstance().recordException(t);
        // Failure reports code 3, the same as an unexpected value above.
        manager.listener.onError(3, manager.context.getString(R.string.err_upload_pexercise));
        // Logcat gets only the throwable's message.
        Log.e(ProposedExerciseManager.TAG, "Upload Failed: " + t.getMessage());
    }
}
