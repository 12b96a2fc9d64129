/*
 * Plain holder that ties one PaletteFiguredBass to a list of PaletteFigure, both public and stored
 * exactly as passed.
 */
package app.model;

import java.util.List;

public class FiguredBassPair {
    public PaletteFiguredBass bass;
    public List<PaletteFigure> figures;

    public FiguredBassPair(PaletteFiguredBass bass, List<PaletteFigure> figures) {
        this.bass = bass;
        this.figures = figures;
    }
}
