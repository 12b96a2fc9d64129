package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: selects voice 2.
 */
public final class EditorOption2Listener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorOption2Listener(EditorActivity ea) {
        this.activity = ea;
    }

    @Override
    public void onClick(View v) {
        // Index 2 is the third of the four voices, which are indexed 0 to 3.
        activity.selectVoice(2);
    }
}
