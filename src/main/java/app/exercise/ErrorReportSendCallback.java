/*
 * Translates the outcome of an error-report upload into one call on the ErrorReporter's notifier.
 * onResponse separates accepted replies, which still need a body status of OK, from rejected ones,
 * whose HTTP code picks the error code. onFailure covers calls that got no reply. Messages come
 * from the owner's context, and every outcome is also logged under ErrorReporter.TAG.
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

/**
 * Maps the error-report upload result onto the owner's notifier: onSuccess(null) on success,
 * otherwise an error code plus a localized message.
 */
public class ErrorReportSendCallback implements Callback<StatusResponse> {

    /**
     * Supplies the notifier that receives the single result and the context used to load messages.
     */
    public final ErrorReporter owner;

    public ErrorReportSendCallback(ErrorReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {
        if(response.isSuccessful()) {
            // A 2xx reply still counts as a failure unless a body is present and its status is
            // exactly "OK" (case-sensitive).
            if( response.body() != null && response.body().getStatus().equals("OK")){
                // Success
                owner.notifier.onSuccess(null);
                Log.i(ErrorReporter.TAG, "Error Report Send OK");
            } else {
                // Error sending error report
                owner.notifier.onError(7,
                        owner.context.getString(R.string.err_send_errorreport));
                // Reached for an accepted reply with no body or a status other than OK, so the
                // user sees the same message as for a rejected report.
                Log.e(ErrorReporter.TAG, "Error Report Send Error");
            }
        } else {
            // Non-2xx codes map as follows: 401 gives code 1, 503 gives code 6, and anything else
            // gives code 7.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Error Authorization
                owner.notifier.onError(1,
                        owner.context.getString(R.string.err_authorization));
                Log.e(ErrorReporter.TAG, "Error Authorization");
            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Error Maintenance Mode Active
                owner.notifier.onError(6,
                        owner.context.getString(R.string.err_maintenance_mode));
                // Unlike the exercise callbacks, maintenance mode has its own code here rather
                // than sharing 1 with authorization.
                Log.e(ErrorReporter.TAG, "Error Maintenance Mode Active");
            } else {
                // Error sending error report
                owner.notifier.onError(7,
                        owner.context.getString(R.string.err_send_errorreport));
                // The raw HTTP code is logged so unmapped statuses can still be told apart in
                // Logcat.
                Log.e(ErrorReporter.TAG, "Error - Response code: " + response.code());
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<StatusResponse> call, @NonNull Throwable t) {
        // Firebase record exception
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // A transport failure with no HTTP reply goes to Crashlytics first, then to the user with
        // the same code 7 as a rejected report.
        crashlytics.log("E/" + ErrorReporter.TAG + ": Error sending error report");
        crashlytics.recordException(t);
        // Handle failure
        owner.notifier.onError(7,
                owner.context.getString(R.string.err_send_errorreport));
        // Only the throwable's message goes to Logcat; the full throwable is in Crashlytics.
        Log.e(ErrorReporter.TAG, "Error sending error report: " + t.getMessage());
    }
}
