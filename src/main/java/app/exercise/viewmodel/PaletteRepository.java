/*
 * Gives callers the palette DAO and a task that stores a list of figured basses through it off the
 * main thread. A caller builds SavePaletteTask with the repository's dao and the list, then calls
 * execute() with no arguments. The list is only referenced, and is read when doInBackground runs,
 * so changes made to it before then are what get saved.
 */
package app.exercise.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import app.exercise.db.PaletteBase;
import app.model.PaletteFiguredBass;

import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.util.List;

public class PaletteRepository {

    /**
     * Obtained once in the constructor and passed to SavePaletteTask by callers.
     */
    public PaletteBase dao;

    public PaletteRepository(Application app) {
        ExerciseDb localDatabase = ExerciseDb.getInstance(app);
        dao = localDatabase.getPaletteDao();
    }

    /**
     * Hands the whole figured-bass list to one populate call on a background thread.
     */
    public static class SavePaletteTask extends AsyncTask<Void, Void, Void> {
        public PaletteBase dao;
        public List<PaletteFiguredBass> figuredBasses;

        public SavePaletteTask(PaletteBase dao, List<PaletteFiguredBass> figuredBasses){
            this.dao = dao;
            this.figuredBasses = figuredBasses;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // A failure is only printed; the caller gets no signal, so a failed save cannot be
            // told apart from a successful one.
            try {
                dao.populate(figuredBasses);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
