/*
 * Turns the Retrofit response for the error-report list into an ErrorReportsResult posted to a
 * LiveData for observers. A successful response with a body posts state 1 with the list. Every
 * other outcome posts state 2 through ofCode, with a code telling which case occurred. Transport
 * failures are first logged with the holder's tag and Crashlytics.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.ExerciseSummary;
import app.net.model.ErrorReportsResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.List;

public class ErrorReportsCallback implements Callback<List<ExerciseSummary>> {
    public final MutableLiveData liveData;

    public ErrorReportsCallback(ErrorReportContextHolder holder, MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onResponse(Call<List<ExerciseSummary>> call, Response<List<ExerciseSummary>> response) {
        if (response.isSuccessful()) {
            List<ExerciseSummary> reports = response.body();
            if (reports != null) {
                // postValue can be called from any thread; if several values are posted before the
                // main thread runs, observers see only the last one.
                liveData.postValue(new ErrorReportsResult(1, reports, null));
            } else {
                liveData.postValue(ErrorReportsResult.ofCode(7));
            }
        } else {
            // response not successful (4xx, 5xx)
            int state;
            int code = response.raw().code();
            // The HTTP status picks the code, not the state: 401 gives ofCode(1), 503 gives
            // ofCode(6), and anything else, such as 404, gives ofCode(7), so all three post state
            // 2.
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
            liveData.postValue(ErrorReportsResult.ofCode(state));
        }

    }

    @Override
    public void onFailure(Call<List<ExerciseSummary>> call, Throwable throwable) {
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ErrorReportContextHolder.TAG, ": Error when getting the error reports from the cloud", FirebaseCrashlytics.getInstance(), throwable);
        liveData.postValue(ErrorReportsResult.ofCode(3));
    }
}
