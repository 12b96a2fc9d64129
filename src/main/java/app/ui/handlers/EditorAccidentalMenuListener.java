/*
 * Decides the next visibility of the accidental submenu from its current one and leaves the change
 * itself to the activity.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: toggles the visibility of the accidental panel.
 */
public final class EditorAccidentalMenuListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorAccidentalMenuListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the editor is locked.
        if (!activity.playing) {
            // GONE shows the panel; VISIBLE or INVISIBLE hides it.
            boolean visible = activity.accidentalSubmenu.getVisibility() == View.GONE;
            // The activity applies the visibility, so this listener holds no state between clicks.
            activity.setAccidentalSubmenuVisible(visible);
        }
    }
}
