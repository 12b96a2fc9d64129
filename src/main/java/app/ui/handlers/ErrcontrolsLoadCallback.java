package app.ui.handlers;

import android.view.View;

import app.model.ChoiceItem;
import app.velralia.VelraliaAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.lorvera.sharpmony.ErrcontrolsActivity;
import com.lorvera.sharpmony.R;

import java.util.ArrayList;

import j.d_2;
import j.f_2;
import j.u;

/**
 * Handles the error-control list request. Only a non-null list on the response.a() path keeps the
 * activity open; every other outcome shows a message and finishes.
 */
public class ErrcontrolsLoadCallback implements f_2<ArrayList<ChoiceItem>> {
    public final ErrcontrolsActivity activity;
    public ErrcontrolsLoadCallback(ErrcontrolsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(d_2<ArrayList<ChoiceItem>> call, u<ArrayList<ChoiceItem>> response) {
        // Hidden first so it is gone on every path, including the early return.
        activity.loadingIndicator.setVisibility(View.GONE);
        if (response.a()) {
            ArrayList<ChoiceItem> errcontrols = response.b;
            if (errcontrols != null) {
                // The activity's list and the adapter share the same list instance.
                activity.errControls = errcontrols;
                VelraliaAdapter adapter = activity.adapter;
                adapter.items = errcontrols;
                adapter.a.b();
                // Returning here skips the flag reset and finish below.
                return; // OK
            } else
                activity.showToastAndFinish(activity.getString(R.string.err_get_errcontrols));
        }
        else {
            // Only 401 and 503 get their own messages; any other status shows the generic load
            // error.
            int status = response.a.n;
            if (status == 401 /*UNAUTHORIZED*/)
                activity.showToastAndFinish(activity.getString(R.string.err_authorization));
            else if (status == 503 /*MAINTENANCE*/)
                activity.showToastAndFinish(activity.getString(R.string.err_maintenance_mode));
            else
                activity.showToastAndFinish(activity.getString(R.string.err_get_errcontrols));
        }
        // Reset flag and finish
        ErrcontrolsActivity.saving.set(false);
        activity.finish();
    }
    @Override
    public void b(d_2<ArrayList<ChoiceItem>> call, Throwable t) {
        // Failure path: logs the message and the throwable through FirebaseCrashlytics.getInstance(), then ends the same way
        // as the failed-response path.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/" + ErrcontrolsActivity.TAG + ": Error loading error controls");
        crashlytics.recordException(t);
        // Hide loading indicator
        activity.loadingIndicator.setVisibility(View.GONE);
        // Show error message
        activity.showToastAndFinish(activity.getString(R.string.err_get_errcontrols));
        // Reset flag and finish
        ErrcontrolsActivity.saving.set(false);
        activity.finish();
    }
}
