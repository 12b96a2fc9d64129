/*
 * Interprets the server's reply to an exercise rename. An HTTP success alone does not count as
 * success: the status string in the response body chooses between success, a name conflict and a
 * generic failure. HTTP error statuses and transport failures are turned into numeric error codes
 * and messages sent through the owner's callback, using the owner's context to resolve the text.
 */
package app.exercise;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import app.net.model.StatusResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExerciseRenameCallback implements Callback<StatusResponse> {

    /**
     * Supplies the context and the callback, both read when the reply arrives.
     */
    public final ExerciseTransfer owner;

    public ExerciseRenameCallback(ExerciseTransfer owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {
        // The status is compared exactly, so "OK" calls onSuccess(null), "Name Exists" reports
        // code 7 with the name-exists message, and a missing body or any other text, such as "ok",
        // reports code 7 with the generic rename message.
        if(response.isSuccessful()) {
            if( response.body() != null && response.body().getStatus().equals("OK")) {
                // Success
                owner.callback.onSuccess(null);
                Log.i(ExerciseTransfer.TAG, "Rename OK");
            } else if( response.body() != null && response.body().getStatus().equals("Name Exists")) {
                // An exercise with the same name already exists
                owner.callback.onError(7, owner.context.getString(R.string.msg_exercisename_exists));
                Log.e(ExerciseTransfer.TAG, "Rename Failed: there is an exercise with the same name");
            } else {
                // Error when renaming
                owner.callback.onError(7, owner.context.getString(R.string.err_rename_exercise));
                Log.e(ExerciseTransfer.TAG, "Rename Failed");
            }
        } else {
            // Only this callback separates 404, which gives code 4 with the not-found message; 401
            // and 503 give 1, and any other status, such as 500, gives 7.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Error Authorization
                owner.callback.onError(1,
                        owner.context.getString(R.string.err_authorization));
                Log.e(ExerciseTransfer.TAG, "Error Authorization");
            } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                // Error not Found
                owner.callback.onError(4, owner.context.getString(R.string.err_rename_exercise_notfound));
                Log.e(ExerciseTransfer.TAG, "Exercise not Found");
            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Error Maintenance Mode Active
                owner.callback.onError(1,
                        owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ExerciseTransfer.TAG, "Error Maintenance Mode Active");
            } else {
                // Error when renaming
                owner.callback.onError(7, owner.context.getString(R.string.err_rename_exercise));
                Log.e(ExerciseTransfer.TAG, "Error - Response code: " + response.code());
            }
        }
    }

    /**
     * No HTTP reply was obtained: the throwable goes to Crashlytics, code 3 is reported, and
     * unlike the other two callbacks its message is also written to the local log.
     */
    @Override
    public void onFailure(@NonNull Call<StatusResponse> call, @NonNull Throwable t) {
        // Firebase record exception
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/" + ExerciseTransfer.TAG + ": Error when renaming the exercise (cloud)");
        crashlytics.recordException(t);
        // Handle failure
        owner.callback.onError(3, owner.context.getString(R.string.err_rename_exercise));
        Log.e(ExerciseTransfer.TAG, "Rename Failed: " + t.getMessage());
    }

}
