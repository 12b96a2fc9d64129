package app.exercise.db;

import androidx.lifecycle.LiveData;

import app.model.ExerciseProposal;

import java.util.List;

/**
 * Read-only access: only an unordered full listing of exercise_remote is offered.
 */
public interface ExerciseRemoteDao
{
    // Retorna todos los ejercicios de la tabla exercise_remote.
    LiveData<List<ExerciseProposal>> findAll();
}
