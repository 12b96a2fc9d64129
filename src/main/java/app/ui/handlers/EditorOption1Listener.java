package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: selects voice 1.
 */
public final class EditorOption1Listener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorOption1Listener(EditorActivity ea) {
        this.activity = ea;
    }

    @Override
    public void onClick(View v) {
        EditorActivity ea = activity;
        // Voice indices run 0 to 3, as in EditorNoteNavListener, so 1 is the second voice.
        ea.selectVoice(1);
    }
}
