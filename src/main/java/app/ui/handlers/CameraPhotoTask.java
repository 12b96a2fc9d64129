package app.ui.handlers;

import b.d.b.o2;

import com.lorvera.sharpmony.CameraActivity;

import java.io.File;

/**
 * Camera callback holding the activity and the file the photo is saved to.
 */
public class CameraPhotoTask implements o2.m {

    public final CameraActivity activity;
    public final File file;        // file to read after taking photo

    /**
     * Both fields are final. CameraPhotoRunnable reads them after capture to show the photo or
     * reject it.
     */
    public CameraPhotoTask(CameraActivity activity, File file)  {
        this.activity = activity;
        this.file = file;
    }
}
