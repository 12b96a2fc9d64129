/*
 * Selects 6/8 on click through selectTimeSignature, with the activity's btn6_8 and index 3, and
 * leaves the clicked view unused. The activity performs the change, and this class keeps no state.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Listener: "6/8" time-signature button.
 */
public final class NewExerciseSixEightListener implements View.OnClickListener {

    public final NewexerciseActivity activity;

    public NewExerciseSixEightListener(NewexerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Index 3, the last of the four, pairs with btn6_8, the only compound meter offered.
        activity.selectTimeSignature(activity.btn6_8, 3);
    }
}
