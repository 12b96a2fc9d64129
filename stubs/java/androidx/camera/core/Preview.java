package androidx.camera.core;

/**
 * Stand-in for CameraX's Preview (androidx.camera:camera-core, not served here). There is no
 * camera to stream frames from: the surface provider is only kept.
 */
public final class Preview extends UseCase {

    /** Receives the preview frames; PreviewView hands one out. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
