/*
 * Long-click handler that opens the BPM dialog, but only while the editor is not playing.
 */
package app.ui.handlers;

import android.view.View;

import app.editor.BpmDialog;

import androidx.fragment.app.FragmentManager;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorTempoLongClickListener implements View.OnLongClickListener {
    public final EditorActivity activity;
    public EditorTempoLongClickListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onLongClick(View v) {
        if (!activity.playing) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            new BpmDialog().show(fragmentManager, "fragment_tempo");
            // Returning true consumes the long click. Returning false while playing leaves the
            // event to the view's default handling.
            return true;
        }
        return false;
    }
}
