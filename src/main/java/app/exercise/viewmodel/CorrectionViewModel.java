package app.exercise.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import app.exercise.db.PaletteBase;
import app.model.PaletteFiguredBass;

import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.util.List;

public class CorrectionViewModel {

    public PaletteBase repository;

    public CorrectionViewModel(Application app) {
        ExerciseDb localDatabase = ExerciseDb.getInstance(app);
        app.getApplicationContext();
        repository = localDatabase.getPaletteDao();
    }

    /**
     * Hands the whole correction list to one populate call on a background thread.
     */
    public static class SaveCorrectionTask extends AsyncTask<Void, Void, Void> {
        public PaletteBase repository;
        public List<PaletteFiguredBass> corrections;

        public SaveCorrectionTask(PaletteBase repository, List<PaletteFiguredBass> corrections){
            this.repository = repository;
            this.corrections = corrections;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // A failure is only printed; the caller gets no signal, so a failed save cannot be
            // told apart from a successful one.
            try {
                repository.populate(corrections);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
