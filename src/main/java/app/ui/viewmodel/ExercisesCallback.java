/*
 * Converts the Retrofit response for a list of exercise proposals into an ExercisesResult posted
 * on a LiveData. A successful body is first echoed to standard output, one item per line, and then
 * posted with state 1. A null body, an HTTP error or a transport failure posts state 2 through
 * ofCode, with code 7, 1, 6 or 3.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.ExerciseProposal;
import app.net.model.ExercisesResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.List;

public class ExercisesCallback implements Callback<List<ExerciseProposal>> {
    public final MutableLiveData liveData;

    public ExercisesCallback(ExercisesRepository repository, MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onResponse(Call<List<ExerciseProposal>> call, Response<List<ExerciseProposal>> response) {
        if (response.isSuccessful()) {
            List<ExerciseProposal> exercises = response.body();
            if (exercises != null) {
                // Prints each proposal's toString with an "Exercise: " prefix; an empty list
                // prints nothing but still posts state 1.
                for(int i=0; i<exercises.size();i++) {
                    System.out.println(StringUtils.newBuilder("Exercise: ")
                            .append(exercises.get(i).toString()).toString());
                }

                liveData.postValue(new ExercisesResult(1, response.body(), null));
            } else {
                liveData.postValue(ExercisesResult.ofCode(7));
            }
        } else {
            // response not successful (4xx, 5xx)
            int state;
            int code = response.raw().code();
            // Status 401 maps to code 1 and 503 maps to code 6; any other non-2xx status, such as
            // 500, maps to code 7.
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
            liveData.postValue(ExercisesResult.ofCode(state));
        }
    }

    @Override
    public void onFailure(Call<List<ExerciseProposal>> call, Throwable throwable) {
        // Reached when no usable HTTP response arrives, for example on a timeout or a body the
        // converter cannot parse; it logs under ExercisesRepository's tag and then posts code 3.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ExercisesRepository.TAG, ": Error when getting the exercises from the cloud", FirebaseCrashlytics.getInstance(), throwable);
        liveData.postValue(ExercisesResult.ofCode(3));
    }
}
