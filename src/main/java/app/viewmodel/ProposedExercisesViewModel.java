/*
 * Holds one ExerciseContextHolder, built once from the Application and kept for the view model's
 * life, so screens sharing this view model share it.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.ui.viewmodel.ExerciseContextHolder;

public class ProposedExercisesViewModel extends AndroidViewModel {

    public ExerciseContextHolder repository;

    public ProposedExercisesViewModel (Application application) {
        super(application);
        // The holder is built from the same application passed to super.
        repository = new ExerciseContextHolder(application);
    }
}
