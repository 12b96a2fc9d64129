package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.exercise.viewmodel.ExerciseStepViewModel;
import app.model.Solution;

public class SongViewModel extends AndroidViewModel  {

    public ExerciseStepViewModel repository;

    public SongViewModel (Application application) {
        super(application);
        repository = new ExerciseStepViewModel(application);
    }

    public void insertSong(Solution solution) {
        ExerciseStepViewModel repository = this.repository;
        // A single solution is wrapped in a one-element array for the task.
        new ExerciseStepViewModel.InsertStepTask(repository.repository).execute(new Solution[]{solution});
    }

    public void updateSong(Solution solution) {
        ExerciseStepViewModel repository = this.repository;
        new ExerciseStepViewModel.UpdateStepTask(repository.repository).execute(new Solution[]{solution});
    }

    public void deleteSong(Solution solution) {
        ExerciseStepViewModel repository = this.repository;
        // Same one-element array form as insertSong.
        new ExerciseStepViewModel.DeleteStepTask(repository.repository).execute(new Solution[]{solution});
    }
}
