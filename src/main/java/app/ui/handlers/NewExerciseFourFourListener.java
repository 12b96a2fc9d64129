/*
 * Selects 4/4 on click by passing the activity's btn4_4 and index 2 to selectTimeSignature. The
 * view argument is ignored, so only the activity's own button is marked.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Listener: "4/4" time-signature button.
 */
public final class NewExerciseFourFourListener implements View.OnClickListener {

    public final NewexerciseActivity activity;

    public NewExerciseFourFourListener(NewexerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Index 2 belongs with btn4_4; keep the index and the button paired if the buttons are
        // reordered.
        activity.selectTimeSignature(activity.btn4_4, 2);
    }
}
