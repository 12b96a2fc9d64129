/*
 * Gson target that wraps a list of PaletteFiguredBass read from the figuredbasses key; the id is
 * parsed but has no getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FiguredBassList {

    @SerializedName("id")
    private Integer id;
    @SerializedName("figuredbasses")
    private List<PaletteFiguredBass> figuredBasses;

    public List<PaletteFiguredBass> getFiguredBasses() {
        return figuredBasses;
    }
}
