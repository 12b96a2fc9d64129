package app.exercise;

import android.content.Context;

public class ExerciseContext {
    public Context context;
    /**
     * Log tag taken from ErrorReporter's simple class name.
     */
    public final static String TAG = ErrorReporter.class.getSimpleName();

    public ExerciseContext(Context context) {
        this.context = context;
    }
}
