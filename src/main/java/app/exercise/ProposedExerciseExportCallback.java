/*
 * Turns the reply to a proposed-exercise export into either a started DownloadTask or one onError
 * call on the manager's listener. The accepted reply is passed to the task whole and unread,
 * together with the manager's context and the same listener that receives the errors here.
 * Failures use the manager's context for messages and its tag for logs.
 */
package app.exercise;

import android.util.Log;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles the reply to an export. On acceptance it starts DownloadTask with export set, so a
 * failed install reports err_export_pexercise rather than the download message. exerciseName
 * becomes the task's file name.
 */
public class ProposedExerciseExportCallback implements retrofit2.Callback<ResponseBody> {

    /**
     * Provides context, listener and tag.
     */
    public final ProposedExerciseManager manager;
    /**
     * Not checked for null or emptiness before being handed on.
     */
    public final String exerciseName;

    public ProposedExerciseExportCallback(ProposedExerciseManager manager, String exerciseName) {
        this.manager = manager;
        this.exerciseName = exerciseName;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // Download & Install the exercise
            new ProposedExerciseManager.DownloadTask(manager.context, response, exerciseName, true, manager.listener).execute();
            // Logged as soon as execute() queues the task, before any download has happened.
            Log.i(ProposedExerciseManager.TAG, "Downloading and Export Proposed Exercise...");
        } else {
            // Values 401 and 503 both report code 1 and differ only in message. Any other value
            // reports code 7.
            if (response.raw().code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                manager.listener.onError(1, manager.context.getString(R.string.err_authorization));
                Log.e(ProposedExerciseManager.TAG, "Error Authorization");
            } else
                if (response.raw().code() == HttpURLConnection.HTTP_UNAVAILABLE) { // Maintenance Mode Active
                    manager.listener.onError(1, manager.context.getString(R.string.err_maintenance_mode));
                    Log.e(ProposedExerciseManager.TAG, "Error Maintenance Mode Active");
                } else {
                    manager.listener.onError(7, manager.context.getString(R.string.err_export_pexercise));
                    // Any code other than 401 and 503 ends here, including 404.
                    Log.e(ProposedExerciseManager.TAG, "Error - Response code: " + response.raw().code());
                }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        FirebaseCrashlytics.getInstance().log(
                new StringBuilder("E/")
                        .append(ProposedExerciseManager.TAG)
                        .append(": Error when sharing the exercise (cloud)")
                        .toString());
        // Recorded after the log line, so the message is attached to this non-fatal report.
        FirebaseCrashlytics.getInstance().recordException(t);
        // This failure path reports code 3, not the 7 used above, with the same message.
        manager.listener.onError(3, manager.context.getString(R.string.err_export_pexercise));
    }
}
