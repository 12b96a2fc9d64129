/*
 * Selects voice 2 on click through the activity's selectVoice. The listener holds only a reference
 * to the activity, so it keeps no state of its own.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: selects the third voice (index 2).
 */
public final class EditorThirdVoiceListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorThirdVoiceListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Index 2 is the third of the four voices, which are indexed 0 to 3.
        activity.selectVoice(2);
    }
}
