/*
 * Small static helpers that build strings, log failures to Firebase Crashlytics and show dialogs.
 * The methods that take a StringBuilder append to it and never reset it, so a builder reused
 * across calls carries its earlier text into later results.
 */
package app.text;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * String and log helpers shared by the network callbacks, the file code and the dialogs.
 */
public final class StringUtils {

    /**
     * Private so that nothing can create an instance; only the static members are meant to be
     * used.
     */
    private StringUtils() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String joinParts(StringBuilder builder, String first, String second) {
        // Appends to the builder it is given; with b from newBuilder("a"), joinParts(b, "b", "c")
        // returns "abc" and leaves b holding "abc".
        return builder.append(first).append(second).toString();
    }

    public static String joinParts(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    /** Logs builder + tag + message to the crash log and records the throwable. */
    public static void appendErrorLog(StringBuilder builder, String tag, String message,
                                      FirebaseCrashlytics crashlytics, Throwable throwable) {
        crashlytics.log(builder.append(tag).append(message).toString());
        crashlytics.recordException(throwable);
    }

    /** As appendErrorLog, and returns the throwable's message for the caller's own log. */
    public static String logError(StringBuilder builder, String tag, String message,
                                  FirebaseCrashlytics crashlytics, Throwable throwable) {
        appendErrorLog(builder, tag, message, crashlytics, throwable);
        // Throwable.getMessage can return null, so callers get null for throwables created without
        // a message.
        return throwable.getMessage();
    }

    /** Adds the negative button and shows the dialog that the builder holds. */
    public static AlertDialog showWithNegativeButton(AlertDialog.Builder builder, int textId,
                                                DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        // show() creates the dialog, displays it and returns it, so this has to run on the main
        // thread.
        return builder.show();
    }
}
