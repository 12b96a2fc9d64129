/*
 * Checks readiness, then uploads an exercise's MusicXML file as a multipart request; it also runs
 * background tasks that save a downloaded correction PDF or exercise file. An instance holds the
 * context and the ApiCallback that its upload reports to. An upload calls isReady first, then
 * finds or restores the file, builds the parts and enqueues either an update or a create call.
 * That call's reply is handled inline with the same rules as the image upload callback. The two
 * static AsyncTask classes take a Retrofit response that has already arrived, write its body to
 * the app cache off the main thread, and report to their callback in onPostExecute.
 */
package app.exercise;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvera.sharpmony.R;

import app.exercise.media.ExportFiles;
import app.net.model.ApiCallback;
import app.net.model.StatusResponse;
import app.text.StringUtils;
import app.util.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Uploads and downloads files and exercise data from the cloud.
 */
public class ExerciseTransfer {

    /**
     * ExerciseImageUploadCallback also reads this, through its owner field, for its string
     * resources.
     */
    public Context context;
    /**
     * Log tag shared by this class, its nested tasks and ExerciseImageUploadCallback.
     */
    public static final String TAG = "h";

    /**
     * Receives the success or error of this instance's requests; ExerciseImageUploadCallback
     * reports through it too.
     */
    public final ApiCallback callback;

    public ExerciseTransfer(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns false after reporting the reason to the callback, and callers must return when it
     * does. Connectivity is checked first, so an offline device with a null token gets code 5, not
     * 2.
     */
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

    public void uploadExercise(String name, String xmlName, Integer proposedId, Integer idExercise) {
        // A positive id selects the update endpoint, while null, 0 or a negative id creates a new
        // exercise: idExercise 12 updates, idExercise 0 creates.
        final boolean uploadUpdate = idExercise != null && idExercise > 0;

        try {
            // The token is read inside the try, so an exception here reaches the catch and is
            // reported with code 7.
            String idToken = AppUtils.getAccessToken(context);
            if (!isReady(idToken)) {
                return;
            }
            // File
            File file = new File(context.getFilesDir(), xmlName);
            // If the file is absent from the files directory, a backup restore is tried. The
            // upload stops with code 7 and a Crashlytics log line only when that restore also
            // fails.
            if (!file.exists()) {
                if (!ExportFiles.restoreBackup(xmlName, context)) {
                    callback.onError(7, context.getString(R.string.err_upload_exercise));
                    Log.e(TAG, "MusicXML backup file not found");
                    FirebaseCrashlytics.getInstance().log("E/"+TAG+": " + "MusicXML backup file not found");
                    return;
                }
            }
            // The multipart field is "file", and the server receives xmlName as the file name.
            RequestBody requestFile = RequestBody.create(file, MediaType.parse("text/*"));
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", xmlName, requestFile);

            // Add another part within the multipart request
            RequestBody namePart = RequestBody.create(name, MediaType.parse("text/plain"));
            // Stays null when no proposed id is given.
            RequestBody proposedIdPart = null;

            // A null proposedId leaves the part null, and that null is passed to the service call.
            if (proposedId != null)
                proposedIdPart = RequestBody.create(String.valueOf(proposedId), MediaType.parse("text/plain"));

            ExerciseApi service = AppUtils.createApiService(null, context);
            Call<StatusResponse> upload;

            // finally, execute the request
            if (uploadUpdate) {
                // Updating sends only the file and proposed id; the title part is sent only when
                // creating.
                upload = service.updateExerciseFile(idExercise, body, proposedIdPart, "Bearer " + idToken);
            } else {
                upload = service.createExercise(body, namePart, proposedIdPart, "Bearer " + idToken);
            }
            // The reply arrives asynchronously; this anonymous callback follows
            // ExerciseImageUploadCallback except for the message string.
            upload.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call,
                                       Response<StatusResponse> response) {
                    if (response.isSuccessful()) {
                        StatusResponse res = response.body();
                        // A 2xx reply with a null body, or with a status other than "OK", still
                        // counts as failure with code 7.
                        if (res != null && res.getStatus().equals("OK")) {
                            callback.onSuccess(null);
                            Log.i(TAG, "Upload OK");
                        } else {
                            callback.onError(7, context.getString(R.string.err_upload_exercise));
                            Log.e(TAG, "Upload Failed");
                        }
                    } else {
                        // 401 and 503 both map to code 1 with different messages; other non-2xx
                        // codes map to 3.
                        int resCode = response.raw().code();
                        if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            callback.onError(1, context.getString(R.string.err_authorization));
                            Log.e(TAG, "Error Authorization");
                        } else if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                            callback.onError(1, context.getString(R.string.err_maintenance_mode));
                            Log.e(TAG, "Error Maintenance Mode Active");
                        } else {
                            callback.onError(3, context.getString(R.string.err_upload_exercise));
                            Log.e(TAG, "Error - Response code: " + response.raw().code());
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // A transport failure is logged to Crashlytics through the helper, then
                    // reported with code 3.
                    StringUtils.appendErrorLog(StringUtils.newBuilder("E/"), TAG, ": Error when uploading the exercise", FirebaseCrashlytics.getInstance(), t);
                    callback.onError(3, context.getString(R.string.err_upload_exercise));
                    Log.e(TAG, "Upload Failed: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            // An exception while preparing or enqueueing lands here. Logcat gets the message only
            // when the helper returns a non-null log, and the callback is told with code 7 in
            // every case.
            String errLog = StringUtils.logError(StringUtils.newBuilder("E/"), TAG, ": Error when uploading the exercise", FirebaseCrashlytics.getInstance(), e);
            if (errLog != null) {
                Log.e(TAG, e.getMessage());
            }
            callback.onError(7, context.getString(R.string.err_upload_exercise));
        }
    }

    /**
     * Saves a correction PDF from a response that has already arrived; on success the callback
     * receives the PDF path relative to the cache directory.
     */
    public static class PdfDownloadTask extends AsyncTask<Void, Void, Boolean> {

        public Response<ResponseBody> response;
        public ApiCallback callback;
        public String pdfName;
        /**
         * Held weakly, so once the context is gone a failure is not reported in onPostExecute.
         */
        public WeakReference<Context> context;

        public PdfDownloadTask(Context context, Response<ResponseBody> response, String pdfName, ApiCallback callback) {
            this.response = response;
            this.callback = callback;

            // Cleaning name of the file
            pdfName = pdfName.replaceAll("([^0-9a-zA-ZÀ-ÿ()\\u00f1\\u00d1\\s\\-_])", "").replaceAll("\\s", "-");
            // The stored name is a path relative to the cache directory, built from "pdf", the
            // separator, the cleaned name and ".pdf", so the file lands in the directory that
            // doInBackground prepares.
            pdfName = StringUtils.joinParts(StringUtils.newBuilder("pdf"), File.separator, pdfName, ".pdf");
            this.pdfName = pdfName;

            this.context = new WeakReference<>(context);
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            boolean pdfDirReady;
            boolean res = false;
            Context ctx = context.get();
            // The lock on ExportFiles.class makes clearing and recreating cache/pdf exclusive with
            // any other block synchronized on that class; each download wipes earlier PDFs from
            // that folder.
            synchronized (ExportFiles.class) {
                File pdfDir = new File(ctx.getCacheDir() + File.separator + "pdf");
                // An existing directory must be deleted first; if deletion fails, nothing is
                // written and the task returns false.
                if (!pdfDir.exists() || ExportFiles.deleteRecursively(pdfDir)) {
                    pdfDirReady = pdfDir.mkdirs();
                } else {
                    pdfDirReady = false;
                }
            }

            if (pdfDirReady) {
                File pdf = new File(context.get().getCacheDir(), pdfName);
                // The body is written after the lock is released.
                res = ExportFiles.writeResponseToFile(response.body(), pdf);
            }
            return res;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success hands the relative path to the callback; a failure is reported with code 7
            // only while the context is still alive.
            if (result) {
                callback.onSuccess(pdfName);
                Log.i(TAG, "Download PDF OK");
            } else if (context.get() != null) {
                callback.onError(7, context.get().getString(R.string.err_download_correction_pdf));
                Log.e(TAG, "Donwload PDF Error");
            }
        }
    }

    /**
     * Writes the downloaded exercise to temp/download.xml in the cache. It then either copies it
     * to the cache (export) or installs it.
     */
    public static class ExerciseDownloadTask extends AsyncTask<Void, Void, Boolean> {

        public Response<ResponseBody> response;
        public ApiCallback callback;
        public String xmlName;
        public boolean export;
        public WeakReference<Context> context;

        public ExerciseDownloadTask(Context context, Response<ResponseBody> response, String xmlName,
                             boolean export,
                             ApiCallback callback) {
            this.response = response;
            this.callback = callback;
            this.xmlName = xmlName;
            this.export = export;
            this.context = new WeakReference<>(context);
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            boolean res = false;
            try {
                // Makes sure cache/temp exists before writing; a false result skips the remaining
                // steps and is reported as failure.
                res = ExportFiles.ensureCacheDir("temp", context.get());
                if (res) {
                    File out = new File(context.get().getCacheDir(), "temp" + File.separator + "download.xml");
                    // Every download is written to the same temp/download.xml file.
                    res = ExportFiles.writeResponseToFile(response.body(), out);
                    // Because of the short-circuit, neither the copy nor the install is attempted
                    // when writing failed.
                    res = res && (export ? ExportFiles.copyDownloadToCache(xmlName, context.get()) : ExportFiles.installDownload(xmlName, false, context.get()));
                }

            } catch (Exception e) {
                // Any exception is recorded to Crashlytics and turns into a false result, so it
                // still reaches onPostExecute as a failure.
                FirebaseCrashlytics.getInstance().log("E/"+TAG+": " + "Error when downloading the exercise (asynctask)");
                FirebaseCrashlytics.getInstance().recordException(e);
                res = false;
            }
            return res;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the message depends on the export flag; nothing is reported once the
            // context has been collected.
            if (result) {
                callback.onSuccess(null);
                Log.i(TAG, "Download OK");
            } else if (context.get() != null) {
                callback.onError(7, 
                    export ? context.get().getString(R.string.err_export_exercise) : context.get().getString(R.string.err_donwload_exercise));
                Log.e(TAG, "Donwload Error");
            }
        }
    }
}
