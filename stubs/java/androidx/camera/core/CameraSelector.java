package androidx.camera.core;

/**
 * Stand-in for CameraX's CameraSelector (androidx.camera:camera-core, not served here): only the
 * back camera that the app asks for.
 */
public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
