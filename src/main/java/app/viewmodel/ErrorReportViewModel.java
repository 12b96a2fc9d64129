/*
 * Holds one ErrorReportContextHolder for the view model's life, built once from the Application so
 * it survives activity recreation.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.ui.viewmodel.ErrorReportContextHolder;

public class ErrorReportViewModel extends AndroidViewModel {

    public ErrorReportContextHolder repository;

    public ErrorReportViewModel (Application application) {
        super(application);
        // The holder is built from the same application passed to super.
        repository = new ErrorReportContextHolder(application);
    }
}
