/*
 * Chord entry with names and descriptions for the chord and its inversion, plus a list of
 * PaletteFigure, either read by Gson or built by the constructor. The constructor sets only the
 * chord id and the four text fields, so figures and id stay null for instances it creates.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PaletteFiguredBass {

    @SerializedName("chord_id")
    private Integer chordId;
    @SerializedName("chord_name")
    private String chordName;
    @SerializedName("chord_description")
    private String chordDescription;
    @SerializedName("inversion_name")
    private String inversionName;
    @SerializedName("inversion_description")
    private String inversionDescription;
    /**
     * Only Gson fills this list. getFigures returns the stored list itself, so changes a caller
     * makes to it show in this object.
     */
    @SerializedName("figures")
    private List<PaletteFigure> figures;

    public Integer id;

    public PaletteFiguredBass(Integer chordId, String chordName, String chordDescription, String inversionName, String inversionDescription) {
        this.chordId = chordId;
        this.chordName = chordName;
        this.chordDescription = chordDescription;
        this.inversionName = inversionName;
        this.inversionDescription = inversionDescription;
    }

    public String getChordDescription() {
        return chordDescription;
    }

    public Integer getChordId() {
        return chordId;
    }

    public String getChordName() {
        return chordName;
    }

    public List<PaletteFigure> getFigures() {
        return figures;
    }

    public String getInversionDescription() {
        return inversionDescription;
    }

    public String getInversionName() {
        return inversionName;
    }

    @Override
    public String toString() {
        // figures is left out of this string, which shows id and the five chord fields.
        return "PaletteFiguredBass{" +
                "id=" + id +
                ", chordId=" + chordId +
                ", chordName='" + chordName + '\'' +
                ", chordDescription='" + chordDescription + '\'' +
                ", inversionName='" + inversionName + '\'' +
                ", inversionDescription='" + inversionDescription + '\'' +
                '}';
    }
}
