/*
 * Waits for the score view's first global layout and then loads the score with the view's measured
 * width and height. Measuring earlier could give a size of zero. On failure it reports to
 * Crashlytics and ends the activity with an error.
 */
package app.ui.handlers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.view.ViewTreeObserver;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: fires on the first layout pass of the score view and
 * initialises the editor with the measured size.
 */
public class EditorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    public final EditorActivity activity;
    
    public EditorLayoutListener(EditorActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass, so the listener removes itself first. This
        // runs loadScore only once.
        activity.scoreView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int width = activity.scoreView.getMeasuredWidth();
        int height = activity.scoreView.getMeasuredHeight();
        try {
            EditorActivity.loadScore(activity, width, height);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("E/" + EditorActivity.TAG
                    + ": Error when initializing the editor");
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            activity.finishWithError();
        }
    }
}
