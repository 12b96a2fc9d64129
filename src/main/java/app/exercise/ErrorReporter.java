package app.exercise;

import android.content.Context;

import app.net.model.ApiCallback;

/**
 * Shared state for ErrorReportSendCallback: the context that resolves the message strings and the
 * notifier that receives the result.
 */
public class ErrorReporter {

    public static final String TAG = ErrorReporter.class.getSimpleName();

    public Context context;
    public final ApiCallback notifier;

    public ErrorReporter(Context context, ApiCallback notifier){
        this.context = context;
        this.notifier = notifier;
    }


}
