/*
 * Gives callers the draft DAO from ExerciseDb.getInstance, the application context and the current
 * user's drafts as LiveData. All writes go through the nested AsyncTask classes. A caller builds a
 * task with the repository's dao field and starts it with execute(draft), or with execute(userId)
 * for AssignUserIdTask. The insert, update, delete or user-id change then runs in doInBackground
 * on a background thread, and nothing is handed back to the caller.
 */
package app.exercise.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import app.exercise.db.ExerciseLocalDao;
import app.model.ExerciseDraft;
import app.util.AppUtils;

import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.util.List;

/**
 * Holds the exercise DAO and the LiveData list for one user; the static tasks below each make a
 * single DAO call through AsyncTask, so the DAO work runs off the main thread.
 */
public class ExerciseDraftRepository {

    /**
     * The same DAO the constructor gets from ExerciseDb; each task below takes a DAO in its
     * constructor rather than reaching into the repository.
     */
    public ExerciseLocalDao dao;
    public LiveData<List<ExerciseDraft>> exercises;
    /**
     * The application context, not an activity's, so keeping it here does not hold an activity in
     * memory.
     */
    public Context context;

    public ExerciseDraftRepository(Application application) {
        ExerciseDb localDatabase = ExerciseDb.getInstance(application);
        context = application.getApplicationContext();
        dao = localDatabase.getExerciseLocalDao();
        // The user key is read once, at construction, so this LiveData stays tied to whichever
        // user was current then.
        exercises = dao.findAllByUser(AppUtils.getUserId(context));
    }

    /**
     * The result type is Void and onPostExecute is not overridden, so the caller learns neither
     * when the insert finishes nor whether it worked.
     */
    public static class InsertExerciseTask extends AsyncTask<ExerciseDraft, Void, Void> {
        public ExerciseLocalDao dao;

        public InsertExerciseTask(ExerciseLocalDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(ExerciseDraft... exerciseDrafts) {
            // Only the first draft passed to execute() is used; any extra ones are ignored, and
            // passing none throws ArrayIndexOutOfBoundsException.
            dao.insert(exerciseDrafts[0]);
            return null;
        }
    }

    public static class UpdateExerciseTask extends AsyncTask<ExerciseDraft, Void, Void> {
        public ExerciseLocalDao dao;

        public UpdateExerciseTask(ExerciseLocalDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(ExerciseDraft... exerciseDrafts) {
            // Only exerciseDrafts[0] is used; execute() with no argument throws.
            dao.update(exerciseDrafts[0]);
            return null;
        }
    }

    /**
     * Hands the one integer to updateUserIdStatement; which rows change is decided by that DAO
     * query, not here.
     */
    public static class AssignUserIdTask extends AsyncTask<Integer, Void, Void> {
        public ExerciseLocalDao dao;

        public AssignUserIdTask(ExerciseLocalDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... userIds) {
            // Only the first id is used; execute() with no argument throws.
            dao.updateUserIdStatement(userIds[0]);
            return null;
        }
    }

    public static class DeleteExerciseTask extends AsyncTask<ExerciseDraft, Void, Void> {
        public ExerciseLocalDao dao;

        public DeleteExerciseTask(ExerciseLocalDao dao){
            this.dao = dao;
        }

        @Override
        public Void doInBackground(ExerciseDraft... exerciseDrafts) {
            // Only exerciseDrafts[0] is used; further drafts are dropped.
            dao.delete(exerciseDrafts[0]);
            return null;
        }
    }
}
