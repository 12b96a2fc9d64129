/*
 * Exposes one PaletteRepository, created once from the Application and kept for the view model's
 * life, so screens sharing this view model share it.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.exercise.viewmodel.PaletteRepository;

public class PaletteViewModel extends AndroidViewModel {

    public PaletteRepository repository;
    public PaletteViewModel(Application application) {
        super(application);
        // The repository is built from the same application passed to super.
        repository = new PaletteRepository(application);
    }

}
