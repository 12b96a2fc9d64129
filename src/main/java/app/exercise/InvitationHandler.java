/*
 * Holds the context and ApiCallback shared by the invitation send and status callbacks, which read
 * both through their owner field. isReady runs the same network-then-token check as
 * ExerciseTransfer, reporting code 5 or 2 and returning false so the caller can stop.
 */
package app.exercise;

import android.content.Context;
import android.util.Log;

import com.lorvera.sharpmony.R;

import app.net.model.ApiCallback;
import app.util.AppUtils;

/**
 * Shared context, callback and checks for the invitation requests.
 */
public class InvitationHandler {

    public Context context;
    public final static String TAG = "o";

    public final ApiCallback callback;

    public InvitationHandler(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final boolean isReady(String token) {
        if (!AppUtils.isNetworkAvailable(context)) {
            callback.onError(5, context.getString(R.string.err_no_internet));
            Log.i(TAG, "Offline, exiting...");
            return false;
        }
        if (token == null) {
            callback.onError(2, context.getString(R.string.err_token_null));
            return false;
        }
        return true;
    }
}
