/*
 * Fetches the exercise list for observers through LiveData. The view model owns an
 * ExercisesRepository whose context drives the network and token checks. It either posts an
 * error-code result at once or hands the LiveData to a queued API call.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.net.model.ExercisesResult;
import app.ui.viewmodel.ExercisesCallback;
import app.ui.viewmodel.ExercisesRepository;
import app.util.AppUtils;

public class CloudExercisesViewModel extends AndroidViewModel  {

    public ExercisesRepository repository;

    public CloudExercisesViewModel (Application application) {
        super(application);
        repository = new ExercisesRepository(application);
    }

    /**
     * Gives status 5 when offline and 2 when there is no token. Both come back in a result that is
     * already filled in.
     */
    public LiveData<ExercisesResult> getExercises(){
        // A new LiveData is made on every call, so each caller observes only its own request.
        MutableLiveData<ExercisesResult> result = new MutableLiveData<>();
        int status;
        if (!AppUtils.isNetworkAvailable(repository.context)) {
            status = 5;
        } else {
            String token = AppUtils.getAccessToken(repository.context);
            if (token != null) {
                // With a token, the result is passed to ExercisesCallback and returned without a
                // status set here.
                AppUtils.createApiService(null, repository.context).getExercises("Bearer " + token).enqueue(new ExercisesCallback(repository, result));
                return result;
            }
            status = 2;
        }
        // postValue may be called from any thread, and observers receive the value later on the
        // main thread.
        result.postValue(ExercisesResult.ofCode(status));
        return result;
    }

}
