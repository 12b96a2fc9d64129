package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.ui.viewmodel.ErrorReportContextHolder;

public class ProfileViewModel extends AndroidViewModel {

    public ErrorReportContextHolder repository;

    public ProfileViewModel (Application application) {
        super(application);
        // The holder is built from the same application passed to super.
        repository = new ErrorReportContextHolder(application);
    }
}
