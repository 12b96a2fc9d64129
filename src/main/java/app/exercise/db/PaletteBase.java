/*
 * Declares the table operations of the figured-bass palette and composes them in populate, which
 * wipes both tables and refills them from an in-memory list of basses.
 */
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
    public abstract void deleteFiguredBasses();

    /** Deletes every palette_figure row. */
    public abstract void deleteFigures();

    /** Each figured bass with its figures. */
    public abstract LiveData<List<FiguredBassPair>> getPalettes();

    /** The figured basses alone. */
    public abstract LiveData<List<PaletteFiguredBass>> getFiguredBasses();

    /**
     * Called once per bass, with that bass's figures after their groupId is set.
     */
    public abstract void insertFigures(List<PaletteFigure> figures);

    public abstract void insertFiguredBass(PaletteFiguredBass figuredBass);

    /**
     * Replaces the stored palette: both tables are cleared, then each bass is stored with its
     * figures, which are linked to it through the bass's id.
     */
    public void populate(List<PaletteFiguredBass> bassList) {
        deleteFiguredBasses();
        deleteFigures();
        // An empty list leaves both tables empty; a null list throws NullPointerException here,
        // after both deletes ran.
        for (PaletteFiguredBass bass : bassList) {
            insertFiguredBass(bass);
            List<PaletteFigure> figures = bass.getFigures();
            if (figures != null) {
                for (PaletteFigure figure : figures) {
                    // Overwrites any groupId the figure already carried; a bass whose figure list
                    // is null stores no figures.
                    figure.groupId = bass.id;
                }
                insertFigures(figures);
            }
        }
    }
}
