/*
 * Selects the natural accidental on click by calling selectAccidental with the activity's
 * naturalButton and alteration 0, which lies between the flat listener's -1 and the sharp
 * listener's 1.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: natural accidental button.
 */
public final class EditorNaturalListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorNaturalListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Alteration 0 clears sharps and flats; it matches the natural case in the accidental
        // switch.
        activity.selectAccidental(activity.naturalButton, 0);
    }
}
