package app.exercise.db;

import androidx.lifecycle.LiveData;

import app.model.ExerciseDraft;

import java.util.List;

/**
 * Drafts of each user are kept here; user_id 0 marks rows not yet assigned to a user.
 */
public interface ExerciseLocalDao
{
    /**
     * Inserting a row whose key already exists replaces the stored row.
     */
    void insert(ExerciseDraft exercise_local);

    /**
     * Matches by id; a draft with null id updates nothing.
     */
    void update(ExerciseDraft exercise_local);

    void delete(ExerciseDraft exercise_local);

    // Retorna el ejercicio local de un usuario por su nombre.
    ExerciseDraft findByUserAndName(Integer userId, String exName);

    // Retorna todos los ejercicios locales de un usuario, ordenados por nombre.
    LiveData<List<ExerciseDraft>> findAllByUser(Integer userId);

    // Devuelve los proposed_id no nulos de los ejercicios locales de un usuario.
    List<Integer> findProposedIds(Integer userId);

    // Asigna al usuario dado los ejercicios locales guardados con user_id 0.
    void updateUserIdStatement(Integer userId);
}
