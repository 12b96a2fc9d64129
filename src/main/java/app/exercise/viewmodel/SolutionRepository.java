/*
 * Obtains ExerciseDb through getInstance and keeps its record DAO, taken from
 * getPexerciseLocalDao, for writing Solution rows. Each nested task takes that DAO in its
 * constructor and is started with execute(solution). It then runs one insert, update or delete in
 * doInBackground on a background thread, returns nothing and reports no outcome.
 */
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
public class SolutionRepository {

    public ExerciseRecordDao dao;
    /**
     * Taken from getApplicationContext, so it is not tied to any one activity's lifetime.
     */
    public Context context;

    public SolutionRepository(Application app) {
        ExerciseDb localDatabase = ExerciseDb.getInstance(app);
        context = app.getApplicationContext();
        dao = localDatabase.getPexerciseLocalDao();
    }

    /**
     * Tasks started with execute() share AsyncTask's default serial executor, so several of these
     * run one after another and their DAO calls happen in the order they were started.
     */
    public static class UpdateSolutionTask extends AsyncTask<Solution, Void, Void> {
        public ExerciseRecordDao dao;

        public UpdateSolutionTask(ExerciseRecordDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Solution... solutions) {
            // Only solutions[0] is written; extra arguments are ignored, and an empty call throws
            // ArrayIndexOutOfBoundsException.
            dao.update(solutions[0]);
            return null;
        }
    }

    public static class DeleteSolutionTask extends AsyncTask<Solution, Void, Void> {
        public ExerciseRecordDao dao;

        public DeleteSolutionTask(ExerciseRecordDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Solution... solutions) {
            // Only solutions[0] is used; an empty call throws.
            dao.delete(solutions[0]);
            return null;
        }
    }

    public static class InsertSolutionTask extends AsyncTask<Solution, Void, Void> {
        public ExerciseRecordDao dao;

        public InsertSolutionTask(ExerciseRecordDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Solution... solutions) {
            // Only the first element is used; an empty call throws.
            dao.insert(solutions[0]);
            return null;
        }
    }

}
