package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;

/**
 * Parcelable bundle of a score: its config, the note grid and the figured bass cells. The grid travels
 * flattened into one typed array.
 */
public class ScoreData implements Parcelable {
    
    public ScoreConfig config;
    
    public NoteProperties[][] notes;
    
    public FiguredBass[] figuredBasses;
    
    /**
     * Builds the note grid and figured bass cells from the config, so both sizes follow it.
     */
    public ScoreData(ScoreConfig config) {
        this.config = config;
        this.notes = AppUtils.createNoteGrid(config);
        this.figuredBasses = AppUtils.createFiguredBassCells(config);
    }
    
    public ScoreData(ScoreConfig config,
                     NoteProperties[][] notes,
                     FiguredBass[] figuredBasses) {
        this.config = config;
        this.notes = notes;
        this.figuredBasses = figuredBasses;
    }
    
    /**
     * Reads in the same order writeToParcel writes: config, flattened notes, figuredBasses. Changing
     * either side alone corrupts the parcel.
     */
    private ScoreData(Parcel in) {
        this.config = in.readParcelable(ScoreConfig.class.getClassLoader());
        this.notes = AppUtils.toNoteGrid(in.createTypedArray(NoteProperties.CREATOR));
        this.figuredBasses = in.createTypedArray(FiguredBass.CREATOR);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.config, flags);
        // Flattened here and rebuilt by AppUtils.toNoteGrid when read back.
        dest.writeTypedArray(AppUtils.flattenNoteGrid(this.notes), flags);
        dest.writeTypedArray(this.figuredBasses, flags);
    }
    
    public static final Creator<ScoreData> CREATOR =
            new Creator<ScoreData>() {
                public ScoreData createFromParcel(Parcel in) {
                    return new ScoreData(in);
                }
    
                public ScoreData[] newArray(int size) {
                    return new ScoreData[size];
                }
            };
}
