/*
 * Ties a button to the activity's dotted-note flag. The flag lives in the activity, so this
 * listener keeps no state, and two clicks in a row restore the starting value.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: "Toggle Dot" button.
 */
public final class EditorDotListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorDotListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click flips the current dotted state. setDotEnabled receives the new value, not a
        // toggle request.
        activity.setDotEnabled(!activity.dotEnabled);
    }
}
