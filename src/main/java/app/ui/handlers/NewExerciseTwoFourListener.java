/*
 * Selects 2/4 on click by handing the activity's btn2_4 and index 0, the first of the four, to
 * selectTimeSignature; the clicked view is not used.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Listener: "2/4" time-signature button.
 */
public final class NewExerciseTwoFourListener implements View.OnClickListener {

    public final NewexerciseActivity activity;

    public NewExerciseTwoFourListener(NewexerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Indices 0 to 3 map to 2/4, 3/4, 4/4 and 6/8 across the four time-signature listeners.
        activity.selectTimeSignature(activity.btn2_4, 0);
    }
}
