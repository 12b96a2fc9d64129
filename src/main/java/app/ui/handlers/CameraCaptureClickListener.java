package app.ui.handlers;

import android.view.View;

import b.d.b.o2;

import com.lorvera.sharpmony.CameraActivity;

import java.io.File;

/**
 * Captures a photo into the cache and hands the file to PictureSavedCallback.
 */
public final class CameraCaptureClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final o2 imageCapture;
    public CameraCaptureClickListener(CameraActivity activity, o2 imageCapture) {
        this.activity = activity;
        this.imageCapture = imageCapture;
    }
    @Override
    public final void onClick(View v) {
        // Save the picture to a temporary file in the cache
        File file = new File(activity.getCacheDir(), "temp.jpg");
        // The callback gets the same File instance, so it reads the path that was written.
        imageCapture.C(new o2.n(file, null, null, null, null, null), activity.cameraExecutor,
                new PictureSavedCallback(activity, file));
    }
}
