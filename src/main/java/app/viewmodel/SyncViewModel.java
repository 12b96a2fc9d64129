package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.ui.viewmodel.ExerciseContextHolder;

public class SyncViewModel extends AndroidViewModel {

    public ExerciseContextHolder repository;

    public SyncViewModel (Application application) {
        super(application);
        // The holder is built from the same application passed to super.
        repository = new ExerciseContextHolder(application);
    }
}
