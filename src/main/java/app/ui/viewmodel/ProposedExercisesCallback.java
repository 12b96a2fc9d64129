/*
 * Maps the Retrofit response for proposed exercises onto a ProposedExercisesResult posted to a
 * LiveData. A non-null body posts state 1 with the list. A null body posts code 7, HTTP 401 code
 * 1, HTTP 503 code 6, any other error status code 7, and a transport failure code 3, each with
 * state 2 from ofCode.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.ProposedExercise;
import app.net.model.ProposedExercisesResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.List;

public class ProposedExercisesCallback implements Callback<List<ProposedExercise>> {
    public final MutableLiveData liveData;

    public ProposedExercisesCallback(ExerciseContextHolder holder, MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onResponse(Call<List<ProposedExercise>> call, Response<List<ProposedExercise>> response) {
        if (response.isSuccessful()) {
            List<ProposedExercise> proposals = response.body();
            if (proposals != null) {
                liveData.postValue(new ProposedExercisesResult(1, proposals, null));
            } else {
                liveData.postValue(ProposedExercisesResult.ofCode(7));
            }
        } else {
            // response not successful (4xx, 5xx)
            int state;
            // response.raw().code() is the status of the underlying OkHttp response, the same
            // value that response.code() returns.
            int code = response.raw().code();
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
            liveData.postValue(ProposedExercisesResult.ofCode(state));
        }
    }

    @Override
    public void onFailure(Call<List<ProposedExercise>> call, Throwable throwable) {
        // Logs under ExerciseContextHolder's tag, then posts code 3 so observers still receive a
        // result even though no HTTP response arrived.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ExerciseContextHolder.TAG, ": Error when getting proposed exercises from the cloud", FirebaseCrashlytics.getInstance(), throwable);
        liveData.postValue(ProposedExercisesResult.ofCode(3));
    }
}
