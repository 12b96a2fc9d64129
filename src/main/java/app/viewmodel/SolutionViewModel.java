package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.exercise.viewmodel.SolutionRepository;
import app.model.Solution;

public class SolutionViewModel extends AndroidViewModel  {

    public SolutionRepository repository;

    public SolutionViewModel (Application application) {
        super(application);
        repository = new SolutionRepository(application);
    }

    public void insertSolution(Solution solution) {
        // A single solution is wrapped in a one-element array for the task.
        new SolutionRepository.InsertSolutionTask(repository.dao).execute(new Solution[]{solution});
    }

    public void updateSolution(Solution solution) {
        new SolutionRepository.UpdateSolutionTask(repository.dao).execute(new Solution[]{solution});
    }

    public void deleteSolution(Solution solution) {
        // Same one-element array form as insertSolution.
        new SolutionRepository.DeleteSolutionTask(repository.dao).execute(new Solution[]{solution});
    }
}
