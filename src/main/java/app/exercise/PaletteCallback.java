/*
 * Handles the reply to a figured bass palette download. The list from a successful body is handed
 * to PaletteRepository.SavePaletteTask, which stores it through the palette DAO, while a failed
 * call is logged and recorded with Crashlytics. The PaletteContext it holds supplies the
 * application for the database and the tag for the log line.
 */
package app.exercise;

import com.lorvera.sharpmony.data.local.ExerciseDb;

import java.util.List;

import app.exercise.db.PaletteBase;
import app.exercise.viewmodel.PaletteRepository;
import app.model.FiguredBassList;
import app.model.PaletteFiguredBass;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import retrofit2.Call;
import retrofit2.Response;

public class PaletteCallback implements retrofit2.Callback<FiguredBassList> {

    public final PaletteContext env;

    public PaletteCallback(PaletteContext env) {
        this.env = env;
    }

    @Override
    public void onResponse(Call<FiguredBassList> call, Response<FiguredBassList> response) {
        // A rejected reply or an empty body is dropped silently: nothing is logged and the stored
        // palette stays as it was.
        if (response.isSuccessful()) {
            FiguredBassList figuredBassList = response.body();
            if (figuredBassList != null) {
                try {
                    // Store the downloaded palette in the local database
                    ExerciseDb db = ExerciseDb.getInstance(env.application);
                    PaletteBase dao = db.getPaletteDao();
                    List<PaletteFiguredBass> figuredBasses = figuredBassList.getFiguredBasses();
                    // Saving runs in SavePaletteTask. The catch covers only getting the
                    // database and starting the task, not the save itself.
                    new PaletteRepository.SavePaletteTask(dao, figuredBasses).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(Call<FiguredBassList> call, Throwable t) {
        // The breadcrumb is built as "E/", the tag and a message, in logcat style, so it sits next
        // to the recorded exception.
        FirebaseCrashlytics.getInstance().log(
                new StringBuilder("E/")
                        .append(PaletteContext.TAG)
                        .append(": Error when downloading the figured bass palette")
                        .toString());
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
