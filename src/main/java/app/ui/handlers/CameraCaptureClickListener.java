package app.ui.handlers;

import android.view.View;

import androidx.camera.core.ImageCapture;

import com.lorvera.sharpmony.CameraActivity;

import java.io.File;

/**
 * Captures a photo into the cache and hands the file to CameraPhotoCallback.
 */
public final class CameraCaptureClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final ImageCapture imageCapture;
    public CameraCaptureClickListener(CameraActivity activity, ImageCapture imageCapture) {
        this.activity = activity;
        this.imageCapture = imageCapture;
    }
    @Override
    public final void onClick(View v) {
        // Save the picture to a temporary file in the cache
        File file = new File(activity.getCacheDir(), "temp.jpg");
        // The callback gets the same File instance, so it reads the path that was written.
        imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(), activity.cameraExecutor,
                new CameraPhotoCallback(activity, file));
    }
}
