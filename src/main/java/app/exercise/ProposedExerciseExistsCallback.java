/*
 * Retrofit callback that answers whether a proposed exercise exists on the server, reporting to
 * the owning ProposedExerciseManager's listener. The answer is a Boolean passed to onSuccess: TRUE
 * when a 2xx reply carries status "exists", and FALSE when the server replies 404. Every other
 * outcome, including a 2xx reply with another status or no body, is reported as an error. A caller
 * must therefore handle both onSuccess values as well as onError.
 */
package app.exercise;

import android.util.Log;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import app.net.model.StatusResponse;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProposedExerciseExistsCallback implements Callback<StatusResponse> {

    public final ProposedExerciseManager owner;

    public ProposedExerciseExistsCallback(ProposedExerciseManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<StatusResponse> call,
                           Response<StatusResponse> response) {
        if (response.isSuccessful()) {
            StatusResponse res = response.body();
            // Only the exact string "exists" counts; a 2xx body with any other status is an error
            // with code 7, not a FALSE answer.
            if (res != null && res.getStatus().equals("exists")) {
                owner.listener.onSuccess(Boolean.TRUE);
                Log.i(ProposedExerciseManager.TAG, "The proposed exercise exist");
            } else {
                owner.listener.onError(7, owner.context.getString(R.string.err_checkifexists_pexercise));
                Log.e(ProposedExerciseManager.TAG, "Delete Failed");
            }
        } else {
            int resCode = response.raw().code();
            if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                owner.listener.onError(1, owner.context.getString(R.string.err_authorization));
                Log.e(ProposedExerciseManager.TAG, "Error Authorization");
            } else if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // 404 is the normal "does not exist" answer, so it goes to onSuccess with FALSE
                // instead of being treated as an error.
                owner.listener.onSuccess(Boolean.FALSE);
                Log.e(ProposedExerciseManager.TAG, "The proposed exercise does not exist");
            } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                owner.listener.onError(1, owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ProposedExerciseManager.TAG, "Error Maintenance Mode Active");
            } else {
                owner.listener.onError(7, owner.context.getString(R.string.err_checkifexists_pexercise));
                Log.e(ProposedExerciseManager.TAG, "Error - Response code: " + response.raw().code());
            }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        // A transport failure is reported with code 3 and never as FALSE, so being offline is not
        // mistaken for absence.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ProposedExerciseManager.TAG, ": Error checking if the proposed exercise exists (remote)", FirebaseCrashlytics.getInstance(), t);
        owner.listener.onError(3, owner.context.getString(R.string.err_checkifexists_pexercise));
        Log.e(ProposedExerciseManager.TAG, "Delete Failed: " + t.getMessage());
    }
}
