/*
 * Retrofit callback that hands the student groups list to a GroupsResultHandler, where null stands
 * for failure. A 2xx reply with a body passes the list. A non-2xx reply or a transport failure
 * passes null, and a transport failure is also logged to Crashlytics under
 * StudentGroupsContext.TAG.
 */
package app.exercise;

import app.exercise.remote.GroupsResultHandler;
import app.model.Category;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class StudentGroupsCallback implements Callback<List<Category>> {

    public final GroupsResultHandler callback;

    public StudentGroupsCallback(StudentGroupsContext owner, GroupsResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
        if (response.isSuccessful()) {
            List<Category> result = response.body();
            if (result != null)
                callback.onGroupsLoaded(result);
        } else {
            callback.onGroupsLoaded(null);
        }
    }

    @Override
    public void onFailure(Call<List<Category>> call, Throwable t) {
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), StudentGroupsContext.TAG, ": Error when getting student groups from the network", FirebaseCrashlytics.getInstance(), t);
        callback.onGroupsLoaded(null);
    }
}
