/*
 * Turns the outcome of a Retrofit request for an exercise detail into an ErrorReportDetailResult
 * posted to the given LiveData. A usable body is wrapped with state 1. Every other outcome posts
 * only a numeric code, taken from the HTTP status or, when no response arrived, a fixed transport
 * code. postValue accepts calls from any thread and delivers to observers on the main thread.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.ExerciseDetail;
import app.net.model.ErrorReportDetailResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;

public class ErrorReportDetailCallback implements Callback<ExerciseDetail> {
    /**
     * Raw type, so any value can be posted; observers have to cast what they receive to
     * ErrorReportDetailResult.
     */
    public final MutableLiveData liveData;

    public ErrorReportDetailCallback(ErrorReportContextHolder holder, MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onResponse(Call<ExerciseDetail> call, Response<ExerciseDetail> response) {
        // Success needs both a 2xx status and a non-null body. Otherwise code 7 is sent.
        if (response.isSuccessful()) {
            ExerciseDetail report = response.body();
            if (report != null) {
                // The success value carries the report and a null third argument, unlike the
                // code-only results built by ofCode.
                liveData.postValue(new ErrorReportDetailResult(1, report, null));
            } else {
                liveData.postValue(ErrorReportDetailResult.ofCode(7));
            }
        } else {
            // response not successful (4xx, 5xx)
            int state;
            // raw().code() is the HTTP status of the underlying OkHttp response, the same number
            // as response.code().
            int code = response.raw().code();
            // 401 maps to 1 and 503 maps to 6. Any other failing status maps to 7.
            switch (code) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    state = 1;
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    state = 6;
                    break;
                default:
                    state = 7;
                    break;
            }
            liveData.postValue(ErrorReportDetailResult.ofCode(state));
        }

    }

    @Override
    public void onFailure(Call<ExerciseDetail> call, Throwable throwable) {
        // Logs with an "E/" prefix and the holder's TAG, passing the Crashlytics instance and the
        // throwable on to appendErrorLog.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ErrorReportContextHolder.TAG, ": Error when getting the error report from the cloud", FirebaseCrashlytics.getInstance(), throwable);
        // No HTTP response was received here, so code 3 keeps transport failures apart from HTTP
        // errors.
        liveData.postValue(ErrorReportDetailResult.ofCode(3));
    }
}
