package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: moves the selection to the next voice, following the voice
 * order of the exercise.
 */
public final class EditorNextVoiceListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorNextVoiceListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int screen;
        // With voice order "btas" the selection steps down: 3 to 2 to 1 to 0, then back to 3. Any
        // other order, including null, steps up from 0 to 3 and wraps to 0.
        if (activity.voiceMode != null && activity.voiceMode.equals("btas")) {
            switch (activity.voice) {
                case 0: screen = 3; break;
                case 1: screen = 0; break;
                case 2: screen = 1; break;
                case 3: screen = 2; break;
                // A selected voice outside 0..3 leaves the selection unchanged.
                default: return;
            }
        } else {
            switch (activity.voice) {
                case 0: screen = 1; break;
                case 1: screen = 2; break;
                case 2: screen = 3; break;
                case 3: screen = 0; break;
                default: return;
            }
        }
        activity.selectVoice(screen);
    }
}
