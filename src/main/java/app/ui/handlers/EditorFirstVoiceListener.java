/*
 * Forwards a click to the activity's selectVoice with a fixed index. The activity owns the
 * selected voice, so this listener keeps only its activity reference.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Selects the first voice (index 0) no matter which view was clicked.
 */
public final class EditorFirstVoiceListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorFirstVoiceListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.selectVoice(0);
    }
}
