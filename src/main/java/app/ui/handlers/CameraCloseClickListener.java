/*
 * Click handler that calls closeCamera on the camera activity passed to its constructor, and keeps
 * no other state.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.CameraActivity;

public final class CameraCloseClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public CameraCloseClickListener(CameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.closeCamera();
    }
}
