package androidx.camera.core;

/**
 * Stand-in for CameraX's UseCase (androidx.camera:camera-core, not served here): the common type
 * of the use cases that are bound to a camera.
 */
public abstract class UseCase {
}
