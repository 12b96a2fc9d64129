package app.exercise.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import app.exercise.db.ExerciseRecordDao;
import app.model.Solution;

import com.lorvera.sharpmony.data.local.ExerciseDb;

/**
 * Exposes the record DAO so the static tasks below can each make a single DAO call on a background
 * thread.
 */
public class ExerciseStepViewModel {

    public ExerciseRecordDao repository;
    public Context context;

    public ExerciseStepViewModel(Application app) {
        ExerciseDb localDatabase = ExerciseDb.getInstance(app);
        context = app.getApplicationContext();
        repository = localDatabase.getPexerciseLocalDao();
    }

    public static class UpdateStepTask extends AsyncTask<Solution, Void, Void> {
        public ExerciseRecordDao repository;

        public UpdateStepTask(ExerciseRecordDao repository){
            this.repository = repository;
        }

        @Override
        public Void doInBackground(Solution... steps) {
            // Only steps[0] is written; extra arguments are ignored, and an empty call throws
            // ArrayIndexOutOfBoundsException.
            repository.update(steps[0]);
            return null;
        }
    }

    public static class DeleteStepTask extends AsyncTask<Solution, Void, Void> {
        public ExerciseRecordDao repository;

        public DeleteStepTask(ExerciseRecordDao repository){
            this.repository = repository;
        }

        @Override
        public Void doInBackground(Solution... steps) {
            // Only steps[0] is used; an empty call throws.
            repository.delete(steps[0]);
            return null;
        }
    }

    public static class InsertStepTask extends AsyncTask<Solution, Void, Void> {
        public ExerciseRecordDao repository;

        public InsertStepTask(ExerciseRecordDao repository){
            this.repository = repository;
        }

        @Override
        public Void doInBackground(Solution... exerciseDrafts) {
            // Only the first element is used; an empty call throws.
            repository.insert(exerciseDrafts[0]);
            return null;
        }
    }

}
