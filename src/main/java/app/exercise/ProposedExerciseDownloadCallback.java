/*
 * Retrofit callback for downloading a proposed exercise file; it reports to the owning
 * ProposedExerciseManager's listener. A 2xx reply does not report success here. Instead it hands
 * the response, the exercise name and the listener to ProposedExerciseManager.DownloadTask, which
 * runs in the background and reports the outcome. Error replies and transport failures are
 * reported directly, with the same codes as the other callbacks.
 */
package app.exercise;

import android.util.Log;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProposedExerciseDownloadCallback implements Callback<ResponseBody> {

    public final ProposedExerciseManager owner;
    public final String exerciseName;

    public ProposedExerciseDownloadCallback(ProposedExerciseManager owner, String exerciseName) {
        this.owner = owner;
        this.exerciseName = exerciseName;
    }

    @Override
    public void onResponse(Call<ResponseBody> call,
                           Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // The response is passed on without its body being read here; the listener hears the
            // result only from the task.
            new ProposedExerciseManager.DownloadTask(owner.context, response, exerciseName, false, owner.listener).execute();
            Log.i(ProposedExerciseManager.TAG, "Downloading and Save Proposed Exercise...");
        } else {
            // 401 and 503 give code 1; other non-2xx codes give 7 with the proposed-exercise
            // download message.
            int resCode = response.raw().code();
            if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                owner.listener.onError(1, owner.context.getString(R.string.err_authorization));
                Log.e(ProposedExerciseManager.TAG, "Error Authorization");
            } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                owner.listener.onError(1, owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ProposedExerciseManager.TAG, "Error Maintenance Mode Active");
            } else {
                owner.listener.onError(7, owner.context.getString(R.string.err_donwload_pexercise));
                Log.e(ProposedExerciseManager.TAG, "Error - Response code: " + response.raw().code());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // On a transport failure, the error is logged through the helper and reported with code 3.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ProposedExerciseManager.TAG, ": Error when downloading the proposed exercise", FirebaseCrashlytics.getInstance(), t);
        owner.listener.onError(3, owner.context.getString(R.string.err_donwload_pexercise));
    }
}
