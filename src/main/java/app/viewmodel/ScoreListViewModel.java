package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.exercise.viewmodel.ExerciseDraftRepository;
import app.model.ExerciseDraft;
import app.util.AppUtils;

import java.util.List;

public class ScoreListViewModel extends AndroidViewModel  {

    public ExerciseDraftRepository repository;
    public LiveData<List<ExerciseDraft>> scores;

    public ScoreListViewModel (Application application) {
        super(application);
        repository = new ExerciseDraftRepository(application);
        // The same LiveData reference as repository.exercises, not a copy.
        this.scores = repository.exercises;
    }

    public void insertScore(ExerciseDraft draft) {
        // The task gets the single draft as its one argument.
        new ExerciseDraftRepository.InsertExerciseTask(repository.dao).execute(draft);
    }
    public ExerciseDraft findScore(String name) {
         // Queries the dao directly on the calling thread, scoped to the current user's id.
         return repository.dao.findByUserAndName(AppUtils.getUserId(repository.context), name);
    }
    public void deleteScore(ExerciseDraft draft) {
        // Same single-argument form as insertScore.
        new ExerciseDraftRepository.DeleteExerciseTask(repository.dao).execute(draft);
    }
}
