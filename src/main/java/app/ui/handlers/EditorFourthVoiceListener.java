/*
 * Selects voice 3 on click through the activity's selectVoice. The clicked view is not consulted,
 * so the same listener behaves alike on any view it is attached to.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: selects the fourth voice (index 3).
 */
public final class EditorFourthVoiceListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorFourthVoiceListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Index 3 is the highest voice; ascending navigation wraps from it back to 0.
        activity.selectVoice(3);
    }
}
