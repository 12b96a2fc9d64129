/*
 * Declares reads and writes for Solution records: lookup by user and name, observable lookups by
 * id or by user, and insert, update and delete.
 */
package app.exercise.db;

import androidx.lifecycle.LiveData;

import app.model.Solution;

import java.util.List;

public interface ExerciseRecordDao
{
    Solution findByUserAndName(Integer userId, String exName);

    LiveData<List<Solution>> findAllByUser(Integer userId);

    void delete(Solution record);

    void update(Solution record);

    LiveData<Solution> findById(Integer id);

    void insert(Solution record);
}
