/*
 * Exposes the locally stored exercise list as LiveData. The constructor gets the DAO from
 * ExerciseDb.getInstance for the application and keeps the result of findAll, so observers of
 * exercises see whatever that query emits.
 */
package app.ui.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import app.exercise.db.ExerciseRemoteDao;
import app.model.ExerciseProposal;

import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.util.List;

/**
 * Holds the exercises stored in the local database.
 */
public class ExercisesRepository {

    public static final String TAG = "e";

    public ExerciseRemoteDao dao;
    public Context context;

    public LiveData<List<ExerciseProposal>> exercises;


    public ExercisesRepository(Application application) {
        dao = ExerciseDb.getInstance(application).getExerciseRemoteDao();
        // The application context is kept rather than an activity, so no screen is held alive by
        // this object.
        context = application.getApplicationContext();
        // This is assigned once in the constructor, and nothing here fetches it again.
        exercises = dao.findAll();
    }
}
