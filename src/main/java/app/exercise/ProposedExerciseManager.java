/*
 * Keeps proposed exercises in sync with the server. A static refresh fetches the pending count and
 * caches it in the default SharedPreferences. isReadyToSync checks the network and the token
 * before a sync and reports failures to the ApiCallback as numeric codes. DownloadTask writes a
 * response body to a cache file and installs it on a background thread, then reports the outcome
 * on the main thread.
 */
package app.exercise;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorvera.sharpmony.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import app.async.ProposedIdsTask;
import app.exercise.media.ExportFiles;
import app.net.model.ApiCallback;
import app.net.model.CountResponse;
import app.util.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An instance holds the context and listener that isReadyToSync needs, while the refresh and
 * DownloadTask are static and need no instance.
 */
public class ProposedExerciseManager {

    public static final String TAG = "s";

    public final ApiCallback listener;
    public Context context;

    public ProposedExerciseManager(Context context, ApiCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does nothing without an access token. Otherwise it loads ids with ProposedIdsTask, posts them for a
     * count and stores a non-null count under pref_count_pexercises. An accepted reply whose count
     * is null returns without storing or logging. A missing body or a rejected reply only logs.
     */
    public static void refreshPendingCount(Application application) {
        final Context context = application.getApplicationContext();
        final String token = AppUtils.getAccessToken(context);
        if (token != null) {
            try {
                // Nesting the count call inside onResult is what puts the two steps in order, and
                // the token is captured as final so both anonymous classes can read it.
                final ProposedIdsTask idsTask = new ProposedIdsTask(application, new ProposedIdsTask.ResultListener() {
                    @Override
                    public void onResult(List<Integer> result) {

                        final ExerciseApi apiService = AppUtils.createApiService(null, context);

                        // For a stored token abc, the header value sent is "Bearer abc".
                        apiService.getProposedExerciseCount(result,
                                new StringBuilder("Bearer ").append(token).toString())
                                .enqueue(new Callback<CountResponse>() {

                                    @Override
                                    public void onResponse(Call<CountResponse> call, Response<CountResponse> response) {
                                        // Falling through to the log below covers both a non-2xx
                                        // code and a 2xx reply with no body, such as a 204.
                                        if (response.isSuccessful()) {
                                            CountResponse countResponse = response.body();
                                            if (countResponse != null) {
                                                Integer count = countResponse.getCount();
                                                if (count != null) {
                                                    SharedPreferences preferences =
                                                        PreferenceManager.getDefaultSharedPreferences(context);
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putInt(context.getString(R.string.pref_count_pexercises), count);
                                                    // apply writes to disk asynchronously, so this
                                                    // callback doesn't wait on the disk write.
                                                    editor.apply();
                                                }
                                                return;
                                            }
                                        }
                                        Log.e(TAG, new StringBuilder("Error - Response code: ")
                                                .append(response.raw().code()).toString());
                                    }

                                    @Override
                                    public void onFailure(Call<CountResponse> call, Throwable t) {
                                        // The check is needed because Android's Log rejects a null
                                        // message; a failure with no message leaves no trace.
                                        if (t.getMessage() != null)
                                            Log.e(TAG, t.getMessage());
                                    }
                                });
                    }
                });
                // The catch covers only creating and starting the ids task, not the later network
                // reply, which has its own callbacks.
                idsTask.execute();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline is checked first, so with no network and no token the listener receives only code 5.
     * A true result reports nothing to the listener.
     */
    public final boolean isReadyToSync(String token) {
        if (!AppUtils.isNetworkAvailable(context)) {
            listener.onError(5, context.getString(R.string.err_no_internet));
            Log.i(TAG, "Offline, exiting...");
            return false;
        }
        if (token == null) {
            listener.onError(2, context.getString(R.string.err_token_null));
            return false;
        }
        return true;
    }

    /**
     * The response body is streamed and can be read only once, so it must reach this task unread.
     */
    public static class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * The context is held through a weak reference so that the task doesn't keep it alive
         * during the download.
         */
        public WeakReference<Context> contextRef;
        public Response<ResponseBody> response;
        public String fileName;
        public boolean export;
        public ApiCallback listener;

        public DownloadTask(Context context, Response<ResponseBody> response, String fileName, boolean export, ApiCallback listener) {
            this.response = response;
            this.listener = listener;
            this.fileName = fileName;
            this.export = export;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Ensure the temp folder exists
                if (ExportFiles.ensureCacheDir("temp", contextRef.get())) {
                    // Download to the temp folder
                    File out = new File(contextRef.get().getCacheDir(),
                        "temp" + File.separator + "download.xml");
                    // Every download is written to the same fixed file, temp/download.xml in the
                    // cache directory, and only a successful write reaches installDownload.
                    if (ExportFiles.writeResponseToFile(response.body(), out)) {
                        // The two branches differ only in the boolean passed to installDownload,
                        // which carries the export flag through.
                        if (export) {
                            return ExportFiles.installDownload(fileName, true, contextRef.get());
                        } else {
                            return ExportFiles.installDownload(fileName, false, contextRef.get());
                        }
                    }
                }
                // Reached when the folder can't be made or the write fails; onPostExecute then
                // reports code 7.
                return false;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(
                        new StringBuilder("E/")
                                .append(TAG)
                                .append(": Error when downloading the proposed exercise (asynctask)")
                                .toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        /**
         * Runs on the main thread. A true result reports success with a null payload even if the
         * context has already been released.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                listener.onSuccess(null);
                Log.i(TAG, "Download OK");
            } else if (contextRef.get() != null) {
                // The flag picks only the message; both cases report code 7. Once the context is
                // released, nobody is left to tell.
                if (export) {
                    listener.onError(7, contextRef.get().getString(R.string.err_export_pexercise));
                } else {
                    listener.onError(7, contextRef.get().getString(R.string.err_donwload_pexercise));
                }
                Log.e(TAG, "Donwload Error");
            }
        }
    }
}
