package app.ui.handlers;

import android.view.View;

import app.model.ChoiceItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.lorvera.sharpmony.ErrcontrolsActivity;
import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the error-control list request. Only a non-null list on the response.isSuccessful() path keeps the
 * activity open; every other outcome shows a message and finishes.
 */
public class ErrcontrolsLoadCallback implements Callback<ArrayList<ChoiceItem>> {
    public final ErrcontrolsActivity activity;
    public ErrcontrolsLoadCallback(ErrcontrolsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<ArrayList<ChoiceItem>> call, Response<ArrayList<ChoiceItem>> response) {
        // Hidden first so it is gone on every path, including the early return.
        activity.loadingIndicator.setVisibility(View.GONE);
        if (response.isSuccessful()) {
            ArrayList<ChoiceItem> errcontrols = response.body();
            if (errcontrols != null) {
                // The activity's list and the adapter share the same list instance.
                activity.errControls = errcontrols;
                activity.adapter.items = errcontrols;
                activity.adapter.notifyDataSetChanged();
                // Returning here skips the flag reset and finish below.
                return; // OK
            } else
                activity.exitWithMessage(activity.getString(R.string.err_get_errcontrols));
        }
        else {
            // Only 401 and 503 get their own messages; any other status shows the generic load
            // error.
            int status = response.code();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
                activity.exitWithMessage(activity.getString(R.string.err_authorization));
            else if (status == HttpURLConnection.HTTP_UNAVAILABLE /*MAINTENANCE*/)
                activity.exitWithMessage(activity.getString(R.string.err_maintenance_mode));
            else
                activity.exitWithMessage(activity.getString(R.string.err_get_errcontrols));
        }
        // Reset flag and finish
        ErrcontrolsActivity.saving.set(false);
        activity.finish();
    }
    @Override
    public void onFailure(Call<ArrayList<ChoiceItem>> call, Throwable t) {
        // Failure path: logs the message and the throwable through FirebaseCrashlytics.getInstance(), then ends the same way
        // as the failed-response path.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/" + ErrcontrolsActivity.TAG + ": Error loading error controls");
        crashlytics.recordException(t);
        // Hide loading indicator
        activity.loadingIndicator.setVisibility(View.GONE);
        // Show error message
        activity.exitWithMessage(activity.getString(R.string.err_get_errcontrols));
        // Reset flag and finish
        ErrcontrolsActivity.saving.set(false);
        activity.finish();
    }
}
