/*
 * Builds a tempo dialog whose text field and seek bar show the same bpm, kept in step both ways.
 * The bar's progress is bpm minus 20, so it spans 20 to 300 bpm. Moving the bar rewrites the text
 * at once. Typed text is applied to the bar only when the keyboard's done or search action fires,
 * or Enter is pressed. It is then clamped to the range, or reset to 120 if it cannot be parsed.
 * Saving is handed to TempoClickListener along with the text field, and cancel uses
 * NoOpClickListener.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import com.lorvera.sharpmony.R;

public class BpmDialog extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    public Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_player_tempo, null, false);
        final EditText edtBpm = layout.findViewById(R.id.edt_bpm);
        final SeekBar sbBpm = layout.findViewById(R.id.sb_bpm);

        // bpm = (progress + 20)
        sbBpm.setMax(300 - 20);

        // Both views are seeded before the seek bar listener is attached, so this setProgress does
        // not rewrite the text. A stored speed outside 20..300 shows as typed, while the bar is
        // clamped to its own range.
        int bpm = AppUtils.getPlayerSpeed(context);
        edtBpm.setText(String.valueOf(bpm));
        sbBpm.setProgress(bpm - 20);

        edtBpm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter counts only on key-down, so the matching key-up does not apply the value a
                // second time. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter is consumed but applies nothing.
                    if (keyEvent == null || !keyEvent.isShiftPressed()) {

                        // An empty field moves the bar to 0. If the bar was elsewhere, its
                        // listener then writes 20 back into the field.
                        if (edtBpm.getText().toString().length() == 0)
                            sbBpm.setProgress(0);
                        else {
                            int progress;
                            try {
                                progress = Integer.parseInt(edtBpm.getText().toString()) - 20;
                                // Example: typing 10 gives progress -10, so the field becomes 20
                                // and the bar 0. Typing 350 gives 330, so the field becomes 300
                                // and the bar 280.
                                if (progress < 0) {
                                    edtBpm.setText(String.valueOf(20));
                                    sbBpm.setProgress(0);
                                }
                                if (progress > (300 - 20)) {
                                    edtBpm.setText(String.valueOf(300));
                                    sbBpm.setProgress(300 - 20);
                                }
                                // A value within the range moves the bar to it.
                                if (progress >= 0 && progress <= (300 - 20))
                                    sbBpm.setProgress(progress);
                            } catch (NumberFormatException e) {
                                // Non-numeric text, or a number too large for an int, falls back
                                // to 120 bpm, which is progress 100.
                                edtBpm.setText(String.valueOf(120));
                                sbBpm.setProgress(120 - 20);
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        sbBpm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change, from the user or from the setProgress calls above,
                // rewrites the text as progress plus 20.
                edtBpm.setText(String.valueOf(progress + 20));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_bpm_title);
        builder.setView(layout);
        // Save gets the text field rather than the bar. Text typed without a done or Enter action
        // has not been clamped at that point.
        builder.setPositiveButton(R.string.action_save, new TempoClickListener(this, edtBpm));
        builder.setNegativeButton(R.string.action_cancel, NoOpClickListener.INSTANCE);
        return builder.create();
    }
}
