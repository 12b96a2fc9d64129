package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Opens menu 0 no matter which view was clicked.
 */
public final class EditorMenuClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorMenuClickListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.selectVoice(0);
    }
}
