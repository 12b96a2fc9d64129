/*
 * Turns the Retrofit reply to a correction PDF request into one of two outcomes for the
 * ExerciseTransfer that owns it: a started PdfDownloadTask, or a single onError call on the
 * owner's callback with a numeric code and a localized message. The owner supplies the context for
 * strings and the callback that both paths use. exerciseRef supplies only the name passed to the
 * task. Retrofit runs exactly one of onResponse and onFailure per call, so each request produces
 * one outcome.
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
 * related to Exercise Revision PDF Download from Cloud to Local
 */
public class CorrectionPdfDownloadCallback implements Callback<ResponseBody> {

    /**
     * Only its name is read, when the task is built.
     */
    public final ExerciseProposal exerciseRef;
    /**
     * Its context and callback are handed to the task as well as used for the errors reported
     * here.
     */
    public final ExerciseTransfer owner;

    public CorrectionPdfDownloadCallback(ExerciseTransfer owner, ExerciseProposal exerciseRef) {
        this.owner = owner;
        this.exerciseRef = exerciseRef;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // On 2xx the response and the exercise name go to PdfDownloadTask, executed through
        // AsyncTask.
        if (response.isSuccessful()) {
            // Downloading Revision PDF
            new ExerciseTransfer.PdfDownloadTask(owner.context, response,
                     exerciseRef.getName(), owner.callback).execute();
            // Logged right after execute() queues the task, so it marks the start of the download,
            // not its end.
            Log.i(ExerciseTransfer.TAG, "Downloading PDF...");
        } else {
            // 401 and 503 both give code 1; 404 gives code 4 with its own not-found message, so a
            // missing PDF stays distinct from other failures.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Error Authorization
                owner.callback.onError(1,
                        owner.context.getString(R.string.err_authorization));
                Log.e(ExerciseTransfer.TAG, "Error Authorization");
            } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                // Pdf not Found
                owner.callback.onError(4,
                        owner.context.getString(R.string.err_donwload_correction_pdf_notfound));
                Log.e(ExerciseTransfer.TAG, "Error not Found");
            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Error Maintenance Mode Active
                owner.callback.onError(1,
                        owner.context.getString(R.string.err_maintenance_mode));
                Log.e(ExerciseTransfer.TAG, "Error Maintenance Mode Active");
            } else {
                // Error when Downloads the pdf
                owner.callback.onError(7,
                        owner.context.getString(R.string.err_download_correction_pdf));
                // Any status not matched above gets code 7 with the generic PDF message.
                Log.e(ExerciseTransfer.TAG, "Error - Response code: " + response.code());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Firebase record exception
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // A transport failure gets code 3, is logged to Crashlytics, and gets no Logcat line.
        crashlytics.log("E/" + ExerciseTransfer.TAG + ": Error downloading the revision PDF");
        // The message logged just before is attached to this recorded throwable in the same
        // Crashlytics report.
        crashlytics.recordException(t);
        // Handle failure
        owner.callback.onError(3,
                owner.context.getString(R.string.err_download_correction_pdf));
    }
}
