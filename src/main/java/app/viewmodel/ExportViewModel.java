package app.viewmodel;

import android.app.Application;

import app.exercise.viewmodel.CorrectionViewModel;

public class ExportViewModel extends b.r.a_2 {

    public CorrectionViewModel repository;
    public ExportViewModel(Application application) {
        super(application);
        // The repository is built from the same application passed to super.
        repository = new CorrectionViewModel(application);
    }

}
