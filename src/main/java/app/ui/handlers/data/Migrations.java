/*
 * Holds a single constant log tag and no behaviour.
 */
package app.ui.handlers.data;

/**
 * Log tag of the one-time data fix-up that MainActivity runs when the stored version code changes.
 */
public final class Migrations {
    public static final String TAG = "Migrations";
}
