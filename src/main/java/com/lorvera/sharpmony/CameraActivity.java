/*
 * Shows a live back-camera preview and hands capture and torch to listener objects from
 * app.ui.handlers. Close, accept and retake are wired directly in onCreate. onCreate asks for the
 * camera permission only when it is missing, and both paths lead to startCamera. startCamera's
 * provider future completes on the main thread, binds preview and capture to this activity's
 * lifecycle, and only then attaches the capture and torch listeners. retakePhoto leaves the photo
 * review, closeCamera unbinds and cancels, and onDestroy shuts down the capture executor.
 */
package com.lorvera.sharpmony;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.CameraCaptureClickListener;
import app.ui.handlers.CameraCloseClickListener;
import app.ui.handlers.CameraResultClickListener;
import app.ui.handlers.FlashToggleClickListener;

/**
 * Takes the photo of an exercise: a camera preview with capture, torch and close; after a capture
 * the photo (cache/temp.jpg) is shown with accept (RESULT_OK) and retake. A photo that could not be
 * saved finishes with result -2; close and a refused camera permission with RESULT_CANCELED.
 */
public class CameraActivity extends BaseActivity {

    private static final String TAG = "CameraActivity";
    /**
     * Only this request code is handled in onRequestPermissionsResult; results for any other code
     * go to super alone.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 10;

    public PreviewView previewView;
    public ImageView photoView;
    public View captureButton;
    public View flashButton;
    public View closeButton;
    public View acceptButton;
    public View retakeButton;
    public boolean flashEnabled = false;
    /** Runs the capture and its saved callback off the UI thread. */
    public ExecutorService cameraExecutor;
    /**
     * Null until the provider future completes, which is why closeCamera checks it before
     * unbinding.
     */
    public ProcessCameraProvider cameraProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        previewView = findViewById(R.id.camera_preview);
        photoView = findViewById(R.id.camera_photo);
        captureButton = findViewById(R.id.camera_capture);
        flashButton = findViewById(R.id.camera_flash);
        closeButton = findViewById(R.id.camera_close);
        acceptButton = findViewById(R.id.camera_accept);
        retakeButton = findViewById(R.id.camera_retake);
        // Created before any capture can start and shut down in onDestroy; its single thread runs
        // queued tasks one at a time.
        cameraExecutor = Executors.newSingleThreadExecutor();

        // Close and accept work while the permission or the camera is still pending; capture and
        // torch get listeners only once startCamera has bound the camera.
        closeButton.setOnClickListener(new CameraCloseClickListener(this));
        acceptButton.setOnClickListener(new CameraResultClickListener(this));
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retakePhoto();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, counts as refused
            // and closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Binds the preview and the capture to this activity's lifecycle, then connects the capture
     * and torch buttons to them.
     */
    public void startCamera() {
        final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so the views and finish below are touched on the
        // UI thread.
        providerFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = providerFuture.get();
                } catch (ExecutionException | InterruptedException e) {
                    Log.e(TAG, "Camera provider not available", e);
                    // A provider that fails to load also finishes with -2, the code the class
                    // comment gives for an unsaved photo.
                    setResult(-2);
                    finish();
                    return;
                }
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // The upload crops and scales the photo to 1280x720, so that size is asked.
                ImageCapture imageCapture = new ImageCapture.Builder()
                        .setTargetResolution(new Size(1280, 720)).build();
                // Clears use cases bound by an earlier call, so a repeated startCamera leaves only
                // this preview and capture bound.
                cameraProvider.unbindAll();
                Camera camera = cameraProvider.bindToLifecycle(CameraActivity.this,
                        CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture);
                // Each listener holds the use case or camera of this binding; a later startCamera
                // gives them new ones.
                captureButton.setOnClickListener(new CameraCaptureClickListener(CameraActivity.this, imageCapture));
                flashButton.setOnClickListener(new FlashToggleClickListener(CameraActivity.this, camera));
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /** Leaves the review of a photo and shows the preview again. */
    public void retakePhoto() {
        // Drops the view's reference to the last photo's bitmap before the preview returns.
        photoView.setImageBitmap(null);
        photoView.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
    }

    /** Leaves without a photo. */
    public void closeCamera() {
        // Null when close is pressed before the provider arrived or after it failed to load; then
        // there is nothing to unbind.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued capture task finish but refuses new ones.
        cameraExecutor.shutdown();
    }
}
