package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.exercise.viewmodel.CorrectionViewModel;

public class ExportViewModel extends AndroidViewModel {

    public CorrectionViewModel repository;
    public ExportViewModel(Application application) {
        super(application);
        // The repository is built from the same application passed to super.
        repository = new CorrectionViewModel(application);
    }

}
