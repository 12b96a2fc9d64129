package app.ui.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lorvera.sharpmony.CameraActivity;

/**
 * Runs after a photo has been taken: shows the photo, or finishes the
 * activity with result -2 if the photo file does not exist.
 */
public class CameraPhotoRunnable implements Runnable {

    public final CameraPhotoCallback callback;

    public CameraPhotoRunnable(CameraPhotoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CameraActivity activity = callback.activity;
        // The views switch to the review state before the file check, so they change even when the
        // activity then finishes.
        activity.previewView.setVisibility(View.GONE);
        activity.photoView.setVisibility(View.VISIBLE);
        activity.acceptButton.setVisibility(View.VISIBLE);
        activity.retakeButton.setVisibility(View.VISIBLE);
        if (callback.file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(callback.file.getAbsolutePath());
            activity.photoView.setImageBitmap(bitmap);
        } else {
            // Result code -2 tells the caller the photo file was missing. It is distinct from
            // RESULT_OK (-1) and RESULT_CANCELED (0).
            activity.setResult(-2, new Intent());
            activity.finish();
        }
    }
}
