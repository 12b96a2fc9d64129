/*
 * Keeps the application context and a short log tag that ErrorReportsCallback uses when a fetch
 * fails.
 */
package app.ui.viewmodel;

import android.app.Application;
import android.content.Context;

public class ErrorReportContextHolder {
    public static final String TAG = "c";

    public Context context;

    public ErrorReportContextHolder(Application application) {
        this.context = application.getApplicationContext();
    }
}
