/*
 * Selects voice 1 on click by calling the activity's selectVoice. The clicked view is ignored, so
 * the listener can be shared by any view that should pick this voice.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: selects the second voice (index 1).
 */
public final class EditorSecondVoiceListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorSecondVoiceListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Voice indices run 0 to 3, as in EditorNextVoiceListener, so 1 is the second voice.
        activity.selectVoice(1);
    }
}
