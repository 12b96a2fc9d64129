/*
 * Moves the editor's selected voice by one step per click, in a direction chosen by the activity's
 * voiceMode string. The current index is read from the activity's voice field, the next one is
 * looked up in a fixed table, and the result goes to selectVoice, which makes the change.
 */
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
        // This is assigned on every path that reaches selectVoice; the default branches return
        // before it would be read.
        int nextVoice;
        // With voice order "btas" the selection steps down: 3 to 2 to 1 to 0, then back to 3. Any
        // other order, including null, steps up from 0 to 3 and wraps to 0.
        if (activity.voiceMode != null && activity.voiceMode.equals("btas")) {
            switch (activity.voice) {
                case 0: nextVoice = 3; break;
                case 1: nextVoice = 0; break;
                case 2: nextVoice = 1; break;
                case 3: nextVoice = 2; break;
                // A selected voice outside 0..3 leaves the selection unchanged.
                default: return;
            }
        } else {
            switch (activity.voice) {
                case 0: nextVoice = 1; break;
                case 1: nextVoice = 2; break;
                case 2: nextVoice = 3; break;
                case 3: nextVoice = 0; break;
                default: return;
            }
        }
        activity.selectVoice(nextVoice);
    }
}
