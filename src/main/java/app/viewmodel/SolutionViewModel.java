/*
 * Writes solutions through SolutionRepository's task classes, each given the repository's dao.
 * Callers pass one Solution per insert, update or delete.
 */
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
        // The task gets the single solution as its one argument.
        new SolutionRepository.InsertSolutionTask(repository.dao).execute(solution);
    }

    /**
     * Each call builds a new task around the dao held by the repository field, so replacing that
     * field changes which dao later calls use.
     */
    public void updateSolution(Solution solution) {
        new SolutionRepository.UpdateSolutionTask(repository.dao).execute(solution);
    }

    public void deleteSolution(Solution solution) {
        // Same single-argument form as insertSolution.
        new SolutionRepository.DeleteSolutionTask(repository.dao).execute(solution);
    }
}
