package app.exercise.db;

import androidx.lifecycle.LiveData;

import app.model.FiguredBassPair;
import app.model.PaletteFigure;
import app.model.PaletteFiguredBass;

import java.util.List;

/**
 * The figured-bass palette DAO (palette_figured_bass and palette_figure). FiguredBassDao is its
 * Room implementation and runs populate in one transaction.
 */
public abstract class PaletteBase {

    /** Deletes every palette_figured_bass row. */
    public abstract void reset();

    /** Deletes every palette_figure row. */
    public abstract void prepare();

    /** Each figured bass with its figures. */
    public abstract LiveData<List<FiguredBassPair>> getPalettes();

    /** The figured basses alone. */
    public abstract LiveData<List<PaletteFiguredBass>> getFigures();

    public abstract void processFigures(List<PaletteFigure> figures);

    public abstract void setupFigure(PaletteFiguredBass figuredBass);

    /**
     * Replaces the stored palette: both tables are cleared, then each bass is stored with its
     * figures, which are linked to it through the bass's id.
     */
    public void populate(List<PaletteFiguredBass> bassList) {
        reset();
        prepare();
        for (PaletteFiguredBass bass : bassList) {
            setupFigure(bass);
            List<PaletteFigure> figures = bass.getFigures();
            if (figures != null) {
                for (PaletteFigure figure : figures) {
                    figure.groupId = bass.id;
                }
                processFigures(figures);
            }
        }
    }
}
