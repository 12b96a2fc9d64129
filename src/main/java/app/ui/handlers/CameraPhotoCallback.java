/*
 * Hands the end of an image capture to the UI thread. Success and failure both post a
 * CameraPhotoRunnable built from this callback, which gives it access to the public activity and
 * file fields. On failure the file is deleted first.
 */
package app.ui.handlers;

import android.util.Log;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import com.lorvera.sharpmony.CameraActivity;

import java.io.File;

/**
 * Camera callback holding the activity and the file the photo is saved to.
 */
public class CameraPhotoCallback implements ImageCapture.OnImageSavedCallback {

    /**
     * Used to post the runnable to the UI thread, and also reachable by that runnable through this
     * object.
     */
    public final CameraActivity activity;
    public final File file;        // file to read after taking photo

    /**
     * Both fields are final. CameraPhotoRunnable reads them after capture to show the photo or
     * reject it.
     */
    public CameraPhotoCallback(CameraActivity activity, File file)  {
        this.activity = activity;
        this.file = file;
    }

    /**
     * Called on the camera executor: the review of the photo runs on the UI thread.
     */
    @Override
    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        activity.runOnUiThread(new CameraPhotoRunnable(this));
    }

    /**
     * A failed capture leaves no photo, so the runnable finishes the activity with result -2. A
     * file from an earlier take is removed first so that it is not taken for this one.
     */
    @Override
    public void onError(ImageCaptureException exception) {
        Log.e("CameraPhotoTask", "Capture failed", exception);
        file.delete();
        activity.runOnUiThread(new CameraPhotoRunnable(this));
    }
}
