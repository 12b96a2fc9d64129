package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's ImageCapture (androidx.camera:camera-core, not served here; a camera is
 * a device). takePicture writes a plain grey JPEG of the target resolution asked (640x480 when
 * none is asked) to the output file, on the given executor, then calls the callback.
 */
public final class ImageCapture extends UseCase {

    public static final int ERROR_FILE_IO = 1;

    private final Size targetResolution;

    ImageCapture(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void takePicture(final OutputFileOptions outputFileOptions, Executor executor,
                            final OnImageSavedCallback imageSavedCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = outputFileOptions.file;
                Bitmap picture = Bitmap.createBitmap(targetResolution.getWidth(),
                        targetResolution.getHeight(), Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.GRAY);
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    imageSavedCallback.onError(new ImageCaptureException(ERROR_FILE_IO,
                            "Failed to write the picture", e));
                    return;
                } finally {
                    picture.recycle();
                }
                imageSavedCallback.onImageSaved(new OutputFileResults(Uri.fromFile(file)));
            }
        });
    }

    public static final class Builder {

        private Size targetResolution = new Size(640, 480);

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution);
        }
    }

    /** Where the picture goes: here only a file. */
    public static final class OutputFileOptions {

        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {

            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {

        /**
         * The saved Uri is dropped here, while CameraX's OutputFileResults keeps it and returns it
         * from getSavedUri.
         */
        public OutputFileResults(Uri savedUri) {
        }
    }

    public interface OnImageSavedCallback {

        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
