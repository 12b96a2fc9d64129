/*
 * Shows the voice submenu on a long press by setting it VISIBLE directly, without going through an
 * activity method.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: long press on the voice button. Opens the voice submenu, where any voice can be
 * chosen; choosing one closes it again.
 */
public final class EditorVoiceMenuListener implements View.OnLongClickListener {

    public final EditorActivity activity;

    public EditorVoiceMenuListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.voiceSubmenu.setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so the same gesture does not also deliver an
        // ordinary click.
        return true;
    }
}
