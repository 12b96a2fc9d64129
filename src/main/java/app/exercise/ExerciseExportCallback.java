/*
 * Handles the Retrofit result of an exercise export from the cloud. It follows the same path as
 * the download callback, except that the title comes from the ExerciseProposal and the download
 * task is started with its flag set to true. Failures are reported through the owner's callback,
 * with messages taken from the owner's context at the time the result arrives.
 */
package app.exercise;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import app.model.ExerciseProposal;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback class responsible to manager Retrofit2's response
 * related to Exercise Download and Export from Cloud
 */
public class ExerciseExportCallback implements Callback<ResponseBody> {

    /**
     * Only its name is read, as the title passed to the download task.
     */
    public final ExerciseProposal exerciseRef;
    public final ExerciseTransfer owner;

    public ExerciseExportCallback(ExerciseTransfer owner, ExerciseProposal exerciseRef) {
        this.owner = owner;
        this.exerciseRef = exerciseRef;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The same ExerciseDownloadTask used for plain downloads is started here; the true flag is
        // the only argument that differs from ExerciseDownloadCallback.
        if (response.isSuccessful()) {
            // Download and Export Exercise
            new ExerciseTransfer.ExerciseDownloadTask(owner.context, response,
                    exerciseRef.getName(), true, owner.callback).execute();
            Log.i(ExerciseTransfer.TAG, "Downloading and Export Exercise...");
        } else {
            // Status mapping matches the download callback: 401 and 503 give code 1, anything else
            // gives 7, but with the export error text, so a 500 reports 7 with that message.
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
                // Error when exporting the Exercise
                owner.callback.onError(7,
                        owner.context.getString(R.string.err_export_exercise));
                Log.e(ExerciseTransfer.TAG, "Error - Response code: " + response.code());
            }
        }
    }

    /**
     * Transport failure: recorded to Crashlytics with a sharing message, then reported as code 3
     * with the export error text.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Firebase record exception
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/" + ExerciseTransfer.TAG + ": Error when sharing the exercise (cloud)");
        crashlytics.recordException(t);
        // Handle failure
        owner.callback.onError(3,
                owner.context.getString(R.string.err_export_exercise));
    }
}
