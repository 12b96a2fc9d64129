/*
 * Click handler that flips the camera activity's flashEnabled flag, switches the torch through the
 * camera control, and swaps the button icon to match.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.Camera;

import com.lorvera.sharpmony.CameraActivity;
import com.lorvera.sharpmony.R;

public final class FlashToggleClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final Camera camera;
    public FlashToggleClickListener(CameraActivity activity, Camera camera) {
        this.activity = activity;
        this.camera = camera;
    }
    @Override
    public final void onClick(View v) {
        // Toggle the torch and update the flash icon
        boolean flashEnabled = !activity.flashEnabled;
        // The new state is written back to the activity, which holds it between clicks; this
        // listener keeps no copy.
        activity.flashEnabled = flashEnabled;
        camera.getCameraControl().enableTorch(flashEnabled);
        // ic_flash is shown when the torch is on, and ic_flash_off when it is off.
        activity.flashButton.setBackground(AppCompatResources.getDrawable(activity, flashEnabled ? R.drawable.ic_flash : R.drawable.ic_flash_off));
    }
}
