package app.async;

public class AppConstants {
    
    /**
     * Log tag of the main screen's update check.
     */
    public static final String LOG_TAG = "a";
}
