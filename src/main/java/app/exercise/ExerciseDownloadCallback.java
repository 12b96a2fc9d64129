/*
 * Handles the Retrofit result of an exercise download. A successful response is handed, with the
 * exercise title, to a new ExerciseTransfer.ExerciseDownloadTask that is started at once. Every
 * other outcome is reported through the owner's callback as a numeric error code plus a message
 * resolved from the owner's context. Both the context and the callback are read from the owner
 * when the result arrives, not when this object is built.
 */
package app.exercise;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback class responsible to manager Retrofit2's response
 * related to Exercise Download from Cloud to Local
 */
public class ExerciseDownloadCallback implements Callback<ResponseBody> {

    /**
     * Forwarded unchanged to the download task on success; it is not used on any error path.
     */
    public final String exerciseTitle;
    public final ExerciseTransfer owner;

    public ExerciseDownloadCallback(ExerciseTransfer owner, String exerciseTitle) {
        this.owner = owner;
        this.exerciseTitle = exerciseTitle;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The body is not read here; the task receives the whole response together with the flag
        // false, where ExerciseExportCallback passes true to the same task.
        if (response.isSuccessful()) {
            // Download and Save Exercise
            new ExerciseTransfer.ExerciseDownloadTask(owner.context, response,
                 exerciseTitle,false, owner.callback).execute();
            Log.i(ExerciseTransfer.TAG, "Downloading and Save Exercise...");
        } else {
            // A 401 and a 503 both report code 1 and differ only in message; any other
            // unsuccessful status reports 7, so a 404 gives code 7 with the download error text.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Error Authorization
                owner.callback.onError(1,
                        owner.context.getString(R.string.err_authorization));
                Log.e(ExerciseTransfer.TAG, "Error Authorization");
            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Error Maintenance Mode Active
                owner.callback.onError(1,
                        owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ExerciseTransfer.TAG, "Error Maintenance Mode Active");
            } else {
                // Error when Downloads the Exercise
                owner.callback.onError(7,
                        owner.context.getString(R.string.err_donwload_exercise));
                Log.e(ExerciseTransfer.TAG, "Error - Response code: " + response.code());
            }
        }
    }

    /**
     * Runs when no HTTP response was obtained; the throwable is logged and recorded to Crashlytics
     * first, then code 3 is reported, which keeps these failures apart from the HTTP status codes
     * above.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Firebase record exception
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/" + ExerciseTransfer.TAG + ": Error when downloading the exercise");
        crashlytics.recordException(t);
        // Handle failure
        owner.callback.onError(3,
                owner.context.getString(R.string.err_donwload_exercise));
    }
}
