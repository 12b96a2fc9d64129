/*
 * Retrofit callback that maps the reply to an invitation send request onto the owning
 * InvitationHandler's ApiCallback. A 2xx reply with a body is decided by its status string: "OK"
 * is success, "limit-exceeded" gets its own message, and any other status gets a generic send
 * error. Both error cases use code 7. A 2xx reply with no body, and every non-2xx reply, fall
 * through to the HTTP code checks.
 */
package app.exercise;

import android.util.Log;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import app.net.model.StatusResponse;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvitationSendCallback implements Callback<StatusResponse> {

    public final InvitationHandler owner;

    public InvitationSendCallback(InvitationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<StatusResponse> call,
                           Response<StatusResponse> response) {
        if (response.isSuccessful()) {
            StatusResponse res = response.body();

            if (res != null) {
                String result = res.getStatus();
                if (result.equals("OK")) {
                    owner.callback.onSuccess(null);
                    Log.i(InvitationHandler.TAG, "Send Ok");
                } else if (result.equals("limit-exceeded")) {
                    owner.callback.onError(7, owner.context.getString(R.string.msg_invitation_limit));
                    Log.e(InvitationHandler.TAG, "Send failed: limit exceeded");
                } else {
                    owner.callback.onError(7, owner.context.getString(R.string.err_send_invitation));
                    Log.e(InvitationHandler.TAG, "Send failed");
                }
                // This return keeps a handled body out of the block below. That block is a plain
                // block, not an else, so it runs in every other case.
                return;
            }
        } {
            // Reached for non-2xx replies and for a 2xx reply with a null body. A 2xx code matches
            // neither 401 nor 503, so it ends up as code 7.
            int resCode = response.raw().code();
            if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                owner.callback.onError(1, owner.context.getString(R.string.err_authorization));
                Log.e(InvitationHandler.TAG, "Error Authorization");
            } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                owner.callback.onError(1, owner.context.getString(R.string.err_maintenance_mode));
                Log.e(InvitationHandler.TAG, "Error Maintenance Mode Active");
            } else {
                owner.callback.onError(7, owner.context.getString(R.string.err_send_invitation));
                Log.e(InvitationHandler.TAG, "Error - Response code: " + response.raw().code());
            }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        // A transport failure is logged through the helper and reported with code 3; no logcat
        // line is written here.
        StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), InvitationHandler.TAG, ": Error when sending the invitation", FirebaseCrashlytics.getInstance(), t);
        owner.callback.onError(3, owner.context.getString(R.string.err_send_invitation));
    }
}
