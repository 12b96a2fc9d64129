/*
 * Retrofit callback that turns the server's reply to an exercise image upload into one call on the
 * owning ExerciseTransfer's ApiCallback, using the owner's context for the localized error text. A
 * successful HTTP reply counts as success only when its body is present and its status is exactly
 * "OK". Other replies are sorted by HTTP code, and transport failures go to Crashlytics before
 * they are reported. Each path also writes one logcat line under ExerciseTransfer.TAG.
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

public class ExerciseImageUploadCallback implements Callback<StatusResponse> {

    public final ExerciseTransfer owner;

    public ExerciseImageUploadCallback(ExerciseTransfer owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<StatusResponse> call,
                           Response<StatusResponse> response) {
        if (response.isSuccessful()) {
            StatusResponse res = response.body();
            // A 2xx reply with a null body, or with any status other than "OK" (case-sensitive),
            // is still reported as an upload error with code 7.
            if (res != null && res.getStatus().equals("OK")) {
                owner.callback.onSuccess(null);
                Log.i(ExerciseTransfer.TAG, "Upload OK");
            } else {
                owner.callback.onError(7, owner.context.getString(R.string.err_upload_exercise_image));
                Log.e(ExerciseTransfer.TAG, "Upload Failed");
            }
        } else {
            // Non-2xx replies: 401 and 503 both report code 1 with different messages, and every
            // other code reports code 3.
            int resCode = response.raw().code();
            if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                owner.callback.onError(1, owner.context.getString(R.string.err_authorization));
                Log.e(ExerciseTransfer.TAG, "Error Authorization");
            } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                owner.callback.onError(1, owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ExerciseTransfer.TAG, "Error Maintenance Mode Active");
            } else {
                owner.callback.onError(3, owner.context.getString(R.string.err_upload_exercise_image));
                Log.e(ExerciseTransfer.TAG, "Error - Response code: " + response.raw().code());
            }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        // On a network or conversion failure, the throwable goes to the error-log helper with the
        // Crashlytics instance before the listener is told, with code 3.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ExerciseTransfer.TAG, ": Error when uploading image of the exercise", FirebaseCrashlytics.getInstance(), t);
        owner.callback.onError(3, owner.context.getString(R.string.err_upload_exercise_image));
        Log.e(ExerciseTransfer.TAG, "Upload Failed: " + t.getMessage());
    }
}
