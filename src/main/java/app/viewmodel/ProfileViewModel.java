package app.viewmodel;

import android.app.Application;

import app.ui.viewmodel.ErrorReportContextHolder;

public class ProfileViewModel extends b.r.a_2 {

    public ErrorReportContextHolder repository;

    public ProfileViewModel (Application application) {
        super(application);
        // The holder is built from the same application passed to super.
        repository = new ErrorReportContextHolder(application);
    }
}
