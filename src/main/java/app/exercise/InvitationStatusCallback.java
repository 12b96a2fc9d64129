/*
 * Retrofit callback for the invitation quota request: a 2xx reply with a body passes the
 * InvitationQuota object itself to the owner's ApiCallback as the success value. As in the send
 * callback, the return after success leaves the plain block below to handle the other cases. These
 * are non-2xx replies and a 2xx reply with a null body; the latter reports code 7 because its code
 * is neither 401 nor 503.
 */
package app.exercise;

import android.util.Log;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import app.net.model.InvitationQuota;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvitationStatusCallback implements Callback<InvitationQuota> {

    public final InvitationHandler owner;

    public InvitationStatusCallback(InvitationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<InvitationQuota> call,
                           Response<InvitationQuota> response) {
        if (response.isSuccessful()) {
            InvitationQuota res = response.body();

            if (res != null) {
                owner.callback.onSuccess(res);
                return;
            }
        } {
            // 401 and 503 map to code 1; everything else, including a 2xx reply without a body,
            // maps to 7.
            int resCode = response.raw().code();
            if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                owner.callback.onError(1, owner.context.getString(R.string.err_authorization));
                Log.e(InvitationHandler.TAG, "Error Authorization");
            } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                owner.callback.onError(1, owner.context.getString(R.string.err_maintenance_mode));
                Log.e(InvitationHandler.TAG, "Error Maintenance Mode Active");
            } else {
                owner.callback.onError(7, owner.context.getString(R.string.err_status_invitations));
                Log.e(InvitationHandler.TAG, "Error - Response code: " + response.raw().code());
            }
        }
    }

    @Override
    public void onFailure(Call<InvitationQuota> call, Throwable t) {
        // A transport failure is logged through the helper, then reported with code 3.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), InvitationHandler.TAG, ": Error in checking the status of the invitations", FirebaseCrashlytics.getInstance(), t);
        owner.callback.onError(3, owner.context.getString(R.string.err_status_invitations));
    }
}
