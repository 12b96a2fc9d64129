/*
 * Click handler that ends the camera activity with RESULT_OK.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorvera.sharpmony.CameraActivity;

public final class CameraResultClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public CameraResultClickListener(CameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // The result carries an empty Intent, so the starting activity receives only the OK code
        // and no extras.
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
