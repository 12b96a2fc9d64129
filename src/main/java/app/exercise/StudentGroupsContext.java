/*
 * Keeps one reassignable Context for its users and has no other state or behavior.
 */
package app.exercise;

import android.content.Context;

public class StudentGroupsContext {
    public Context context;
    /**
     * Log tag taken from ErrorReporter's simple class name.
     */
    public final static String TAG = ErrorReporter.class.getSimpleName();

    public StudentGroupsContext(Context context) {
        this.context = context;
    }
}
