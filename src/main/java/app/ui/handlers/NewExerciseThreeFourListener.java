/*
 * Selects 3/4 on click. selectTimeSignature receives btn3_4 and index 1, the entry between 2/4 at
 * 0 and 4/4 at 2.
 */
package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Listener: "3/4" time-signature button.
 */
public final class NewExerciseThreeFourListener implements View.OnClickListener {

    public final NewexerciseActivity activity;

    public NewExerciseThreeFourListener(NewexerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Index 1 must stay in step with btn3_4, since the index and the button are passed
        // together.
        activity.selectTimeSignature(activity.btn3_4, 1);
    }
}
