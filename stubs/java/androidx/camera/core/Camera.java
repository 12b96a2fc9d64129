package androidx.camera.core;

/**
 * Stand-in for CameraX's Camera (androidx.camera:camera-core, not served here). Only the member
 * that the app calls.
 */
public interface Camera {

    CameraControl getCameraControl();
}
