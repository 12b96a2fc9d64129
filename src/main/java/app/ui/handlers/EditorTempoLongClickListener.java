package app.ui.handlers;

import android.view.View;

import app.editor.BpmDialog;

import b.o.c.c0;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Opens the tempo dialog on long press, but only while playback is stopped.
 */
public final class EditorTempoLongClickListener implements View.OnLongClickListener {
    public final EditorActivity activity;
    public EditorTempoLongClickListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onLongClick(View v) {
        if (!activity.playing) {
            c0 fragmentManager = activity.q();
            new BpmDialog().O0(fragmentManager, "fragment_tempo");
            return true;
        }
        // Returning false while playing leaves the long press unconsumed.
        return false;
    }
}
