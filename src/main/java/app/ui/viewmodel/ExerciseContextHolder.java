package app.ui.viewmodel;

import android.app.Application;
import android.content.Context;

public class ExerciseContextHolder {
    public static final String TAG = "h";

    public Context context;
    public Application application;

    public ExerciseContextHolder(Application application) {
        this.application = application;
        // Only the application context is kept, so no activity is held here.
        this.context = application.getApplicationContext();
    }
}
