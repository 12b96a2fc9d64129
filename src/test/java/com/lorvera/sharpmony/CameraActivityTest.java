/*
 * Opens CameraActivity under Robolectric with the camera permission granted, then drives it
 * through its buttons. capture() clicks and then waits on the camera executor and the main looper,
 * so the file and view state can be checked right after. The tests cover the flash toggle, review,
 * retake and accept, cancelling through close, and a failed write.
 */
package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void grantCamera() {
        // Granted before each test so the activity's permission check passes when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static CameraActivity open() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Runs work that setup posted to the main thread before the test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits for the capture on the camera executor, then runs what it posted to the UI thread. */
    private static void capture(CameraActivity activity) throws Exception {
        activity.captureButton.performClick();
        // get() throws TimeoutException, failing the test, if the executor has not reached the
        // empty task within five seconds.
        activity.cameraExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void torchCaptureReviewRetakeAndAccept() throws Exception {
        CameraActivity activity = open();
        activity.flashButton.performClick();
        assertTrue(activity.flashEnabled);
        activity.flashButton.performClick();
        assertFalse(activity.flashEnabled);

        capture(activity);
        File photo = new File(activity.getCacheDir(), "temp.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Only the size is decoded: the saved capture must be 1280×720.
        BitmapFactory.decodeFile(photo.getAbsolutePath(), size);
        assertEquals(1280, size.outWidth);
        assertEquals(720, size.outHeight);
        assertEquals(View.GONE, activity.previewView.getVisibility());
        assertEquals(View.VISIBLE, activity.photoView.getVisibility());
        assertEquals(View.VISIBLE, activity.acceptButton.getVisibility());

        // Retake brings back the live preview and hides accept, so a second capture is needed
        // before accepting.
        activity.retakeButton.performClick();
        assertEquals(View.VISIBLE, activity.previewView.getVisibility());
        assertEquals(View.GONE, activity.acceptButton.getVisibility());

        capture(activity);
        activity.acceptButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void closeCancelsAndAFailedCaptureGivesMinusTwo() throws Exception {
        CameraActivity closed = open();
        closed.closeButton.performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        CameraActivity failed = open();
        // A folder in the photo's place makes the capture fail to write.
        File photo = new File(failed.getCacheDir(), "temp.jpg");
        // Removes any file already at the path, because mkdir returns false when the path exists.
        photo.delete();
        assertTrue(photo.mkdir());
        capture(failed);
        assertTrue(failed.isFinishing());
        // -2 is the result code the activity finishes with when writing the photo fails.
        assertEquals(-2, shadowOf(failed).getResultCode());
    }
}
