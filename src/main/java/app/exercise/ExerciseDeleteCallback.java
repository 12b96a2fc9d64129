/*
 * Turns the reply to a cloud exercise delete into exactly one result on the ExerciseTransfer's
 * callback. Rejected replies are sorted by the HTTP code of the raw OkHttp response: 401 and 503
 * share code 1 with different messages, and 404 gets code 4 with its own not-found text. A call
 * with no reply gets code 3 and goes through StringUtils.appendErrorLog with the Crashlytics
 * instance before the callback is told.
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

/**
 * Reports a cloud delete through the owner's callback. A body with status "OK" gives success with
 * null; any other status or an empty body gives 7.
 */
public class ExerciseDeleteCallback implements Callback<StatusResponse> {

    /**
     * Provides the callback for the result and the context for messages.
     */
    public final ExerciseTransfer owner;

    public ExerciseDeleteCallback(ExerciseTransfer owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<StatusResponse> call,
                           Response<StatusResponse> response) {
        if (response.isSuccessful()) {
            StatusResponse res = response.body();
            if (res != null && res.getStatus().equals("OK")) {
                // The success result carries no payload.
                owner.callback.onSuccess(null);
                Log.i(ExerciseTransfer.TAG, "Delete OK");
            } else {
                owner.callback.onError(7, owner.context.getString(R.string.err_delete_exercise));
                Log.e(ExerciseTransfer.TAG, "Delete Failed");
            }
        } else {
            // Read once for the comparisons below.
            int resCode = response.raw().code();
            if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                owner.callback.onError(1, owner.context.getString(R.string.err_authorization));
                Log.e(ExerciseTransfer.TAG, "Error Authorization");
            } else if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
                owner.callback.onError(4, owner.context.getString(R.string.err_delete_exercise_notfound));
                Log.e(ExerciseTransfer.TAG, "Exercise not Found");
            } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                owner.callback.onError(1, owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ExerciseTransfer.TAG, "Error Maintenance Mode Active");
            } else {
                // Unlike the upload callbacks, other HTTP errors here report code 7 rather than 3.
                owner.callback.onError(7, owner.context.getString(R.string.err_delete_exercise));
                Log.e(ExerciseTransfer.TAG, "Error - Response code: " + response.raw().code());
            }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        // Receives a builder already holding E/, then the tag, the message, the Crashlytics
        // instance and the throwable.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ExerciseTransfer.TAG, ": Error when removing exercise (cloud)", FirebaseCrashlytics.getInstance(), t);
        owner.callback.onError(3, owner.context.getString(R.string.err_delete_exercise));
        // Only the throwable's message reaches Logcat here.
        Log.e(ExerciseTransfer.TAG, "Delete Failed: " + t.getMessage());
    }
}
