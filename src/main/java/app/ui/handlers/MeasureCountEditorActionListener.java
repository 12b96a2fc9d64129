/*
 * Normalises the measures field when the keyboard submits it. The text is read and parsed, and a
 * corrected value is written back only when the text is empty, out of range or not a number. The
 * action is then reported as handled; every other action or key event returns false for default
 * handling.
 */
package app.ui.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Clamps the measures count on search, done or a plain Enter press. Empty or non-numeric input
 * becomes 10, and numbers are limited to 1 to 20.
 */
public class MeasureCountEditorActionListener implements TextView.OnEditorActionListener {
    public final NewexerciseActivity activity;

    public MeasureCountEditorActionListener(NewexerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either IME action qualifies with or without a KeyEvent. The Enter path needs a non-null
        // event and counts only ACTION_DOWN, so the matching key-up is not treated as a second
        // submit.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Shift+Enter is left to the text field.
            if (event != null && event.isShiftPressed())
                return false; // Shift modifier pressed
            int count;
            String text = activity.measuresInput.getText().toString();
            if (text.length() == 0) { // Empty
                activity.measuresInput.setText(String.valueOf(10));
            }
            else {
                try {
                    // Surrounding spaces make parseInt fail, so " 5" is replaced by 10 rather than
                    // trimmed.
                    count = Integer.parseInt(text);
                    // Examples: 0 becomes 1, 35 becomes 20, "abc" becomes 10. Values from 1 to 20
                    // are left as typed.
                    if (count < 1) {
                        count = 1;
                        activity.measuresInput.setText(String.valueOf(count));
                    }
                    if (count > 20)
                        activity.measuresInput.setText(String.valueOf(20));
                }
                catch (NumberFormatException e) {
                    count = 10;
                    activity.measuresInput.setText(String.valueOf(count));
                }
            }
            // The action is consumed even when the text is unchanged.
            return true;
        }
        return false;
    }
}
