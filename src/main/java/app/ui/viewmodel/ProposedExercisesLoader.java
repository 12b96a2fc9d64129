/*
 * Fetches proposed exercises for a list of IDs once a ProposedIdsTask delivers them, and publishes
 * the outcome on a shared LiveData. The holder supplies the context for building the API service,
 * and the stored token is sent as a Bearer authorization value. The enqueued callback maps
 * responses the same way ProposedExercisesCallback does: state 1 with the list, or state 2 from
 * ofCode with code 7, 1, 6 or 3. The constructor must receive all three values before the task can
 * call onResult.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppUtils;

import app.async.ProposedIdsTask;
import app.model.ProposedExercise;
import app.net.model.ProposedExercisesResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.List;

public class ProposedExercisesLoader implements ProposedIdsTask.ResultListener {
    public final ExerciseContextHolder holder;
    public final String bearerToken;
    public final MutableLiveData liveData;

    /**
     * Called with the ID list; builds a new API service on every call and enqueues the request, so
     * it returns before any result is posted.
     */
    @Override
    public void onResult(List<Integer> ids) {
            // With the token abc, the header argument becomes "Bearer abc".
            AppUtils.createApiService(null, holder.context).getStudentProposedExercises(ids,
                    StringUtils.newBuilder("Bearer ")
                            .append(bearerToken).toString())
                    .enqueue(new Callback<List<ProposedExercise>>() {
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
                                // A 401 posts state 2 with code 1, which lets observers tell a
                                // rejected token apart from a 503 (code 6) or any other error
                                // (code 7).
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
                            StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), ExerciseContextHolder.TAG, ": Error when getting proposed exercises from the cloud", FirebaseCrashlytics.getInstance(), throwable);
                            liveData.postValue(ProposedExercisesResult.ofCode(3));
                        }
                    });
    }

    public ProposedExercisesLoader(ExerciseContextHolder holder, String bearerToken, MutableLiveData liveData) {
        this.holder = holder;
        this.bearerToken = bearerToken;
        this.liveData = liveData;
    }
}
