/*
 * Selects the double-flat accidental on click, passing the activity's doubleFlatButton with
 * alteration -2 so the highlighted button and the stored value change together.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.EditorActivity;

public final class EditorDoubleFlatListener implements View.OnClickListener {
    public final EditorActivity activity;
    public EditorDoubleFlatListener(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // Passes -2 together with the double-flat button.
        activity.selectAccidental(activity.doubleFlatButton, -2);
    }
}
