/*
 * Runs MainActivity against a local ReplacementServer and checks that camera and gallery photos
 * become uploaded exercises. The test logs in through the app's API client and stores the server
 * URL and session in default preferences. It registers Pictures as both the documents provider and
 * MediaStore, then feeds camera and chooser results back to the activity. After each result it
 * idles the main looper until the remote list grows by one. Finally it downloads each photo
 * exercise to check its size and status. stop() tears down the activity, the statics and the
 * server after the test.
 */
package app.exercise.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import app.exercise.ExerciseApi;
import app.exercise.dialog.ExercisesRemoteFragment;
import app.model.ExerciseProposal;
import app.net.model.UserSession;
import app.util.AppUtils;

import com.lorvera.sharpmony.CameraActivity;
import com.lorvera.sharpmony.LibraryStatics;
import com.lorvera.sharpmony.MainActivity;
import com.lorvera.sharpmony.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** A photo from the camera and one from the gallery reach the server and the cloud list. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started inside the test; its base URL goes into preferences so the app's API calls reach it.
     */
    private ReplacementServer server;
    /**
     * Kept so stop() can pause, stop and destroy the activity after the test.
     */
    private ActivityController<MainActivity> screen;

    /** The picked image's document, then MediaStore's row with its _data path. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // A query without selection arguments is treated as the document lookup. It answers
            // with the URI's decoded last segment as document_id, so image%3A42 gives image:42.
            if (args == null) {
                MatrixCursor doc = new MatrixCursor(new String[] {"document_id"});
                doc.addRow(new Object[] {uri.getLastPathSegment()});
                return doc;
            }
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Only id 42 maps to a file path; any other id gets an empty cursor, which is how the
            // last pick is refused.
            if (args[0].equals("42")) row.addRow(new Object[] {42, new File(getContext().getFilesDir(), "picked.jpg").getPath()});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
    }

    private static void photo(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed to JPEG at quality 90; only its width and height matter to
            // the checks.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds, so
        // network work and the results it posts can arrive.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The latest toast goes into the failure message because upload errors are reported that
        // way.
        if (!done.getAsBoolean()) throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    @After
    public void stop() throws Exception {
        // screen is still null if the test failed before building the activity.
        if (screen != null) screen.pause().stop().destroy();
        LibraryStatics.reset();
        server.stop();
    }

    @Test
    public void cameraAndGalleryPhotosAreUploadedAt1280x720AndListedPendingReview() throws Exception {
        // Statics are reset before the activity starts as well as after the test, so nothing
        // carries over from another test.
        LibraryStatics.reset();
        server = ReplacementServer.start(0, null);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_api_url), server.baseUrl())
                .putInt(app.getString(R.string.pref_last_version_code), 100071);
        // The API URL is committed before createApiService reads it. The same editor is then
        // reused and committed a second time with the session.
        prefs.commit();
        ExerciseApi api = AppUtils.createApiService(null, app);
        // A real login against the local server supplies the token, user id and role that the
        // activity needs in preferences.
        UserSession s = api.login("student", "student-pass").execute().body();
        prefs.putString(app.getString(R.string.pref_access_token), s.getAccessToken())
                .putInt(app.getString(R.string.pref_userid), s.getUserId())
                .putString(app.getString(R.string.pref_username), "student")
                .putString(app.getString(R.string.pref_userrole), s.getRole()).commit();
        // The camera feature and read permission are set before the activity is built, so both
        // menu actions find them in place.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // One provider class serves the documents authority and MediaStore, the two lookups a
        // gallery pick goes through.
        Robolectric.buildContentProvider(Pictures.class).create("com.android.providers.media.documents");
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);

        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ExercisesRemoteFragment cloud = (ExercisesRemoteFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExercisesRemoteFragment).findFirst().get();
        // The list starts with two exercises from the server; each accepted photo must add one.
        waitFor(() -> cloud.adapter.getItemCount() == 2);

        // camera: a 4:3 capture in the cache, accepted
        shadowOf(main).clickMenuItem(R.id.action_new_from_camera);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(100, camera.requestCode);
        // The capture is written into the cache before the result is delivered: a 4:3 landscape
        // image of 1600×1200.
        photo(new File(app.getCacheDir(), "temp.jpg"), 1600, 1200);
        // The result is delivered with the intent that was started, so it reaches the app under
        // request code 100.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> cloud.adapter.getItemCount() == 3);

        // the autoname counts seconds: a second photo within the same second would clash
        Thread.sleep(1000);
        // gallery: a portrait picture picked after the permission check
        photo(new File(app.getFilesDir(), "picked.jpg"), 900, 1600);
        shadowOf(main).clickMenuItem(R.id.action_new_from_gallery);
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        // The chooser carries the actual pick intent in EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // %3A is an encoded colon; the provider hands back image:42 as the document id.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> cloud.adapter.getItemCount() == 4);

        int photos = 0;
        for (ExerciseProposal e : cloud.adapter.exercises) {
            // The two starting exercises are skipped by this name check.
            if (!e.getName().startsWith("Photo ")) continue;
            photos++;
            assertEquals(Integer.valueOf(21), e.getStatus());
            byte[] sent = api.getExercise(e.getId(), "Bearer " + s.getAccessToken()).execute().body().bytes();
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the header is read. Both the 4:3 landscape capture
            // and the 900×1600 portrait pick must arrive as 1280×720.
            BitmapFactory.decodeByteArray(sent, 0, sent.length, size);
            assertEquals(1280, size.outWidth);
            assertEquals(720, size.outHeight);
        }
        // Exactly the camera photo and the gallery photo were found.
        assertEquals(2, photos);

        // a picture that the gallery's table does not hold is refused with a message
        shadowOf(main).clickMenuItem(R.id.action_new_from_gallery);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A43")));
        // Checked without waiting, so the error toast is already shown once the result has been
        // delivered.
        assertEquals(app.getString(R.string.err_upload_exercise_image), ShadowToast.getTextOfLatestToast());
    }
}
