package androidx.camera.core;

/**
 * Stand-in for CameraX's ImageCaptureException (androidx.camera:camera-core, not served here).
 */
public class ImageCaptureException extends Exception {

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        // The error code is dropped, while CameraX's exception returns it from
        // getImageCaptureError.
        super(message, cause);
    }
}
