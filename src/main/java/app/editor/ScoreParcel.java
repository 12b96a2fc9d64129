package app.editor;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.FiguredBass;
import app.model.NoteProperties;
import app.util.AppUtils;

/**
 * Carries the score as a flat note array plus its figured basses. The grid's row and column counts are
 * not written, so the receiver must know them to rebuild the grid.
 */
public class ScoreParcel implements Parcelable {

    public static final Creator<ScoreParcel> CREATOR = new Creator<ScoreParcel>() {
        @Override
        public ScoreParcel createFromParcel(Parcel in) {
            return new ScoreParcel(in);
        }

        @Override
        public ScoreParcel[] newArray(int size) {
            return new ScoreParcel[size];
        }
    };
    public NoteProperties[] notes;
    public FiguredBass[] figuredBasses;

    public ScoreParcel(NoteProperties[][] grid, FiguredBass[] figuredBasses) {
        this.notes = AppUtils.flattenNoteGrid(grid);
        this.figuredBasses = figuredBasses;
    }

    protected ScoreParcel(Parcel in) {
        // Read order must match writeToParcel: notes first, then figuredBasses.
        notes = in.createTypedArray(NoteProperties.CREATOR);
        figuredBasses = in.createTypedArray(FiguredBass.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(notes, flags);
        parcel.writeTypedArray(figuredBasses, flags);
    }
}
