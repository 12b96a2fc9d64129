package app.async;

public class AppConstants {
    
    /**
     * Shared default key string, kept in one constant so every user reads the same value.
     */
    public static final String DEFAULT_KEY = "a";
}
