package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Stand-in for CameraX's CameraControl (androidx.camera:camera-core, not served here). Only the
 * member that the app calls.
 */
public interface CameraControl {

    ListenableFuture<Void> enableTorch(boolean torch);
}
