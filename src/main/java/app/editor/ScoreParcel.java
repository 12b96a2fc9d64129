package app.editor;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.Exercise;
import app.model.NoteProperties;
import app.util.AppUtils;

/**
 * Carries the score as a flat note array plus its measures. The grid's row and column counts are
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
    public Exercise[] measures;

    public ScoreParcel(NoteProperties[][] exercise, Exercise[] measures) {
        this.notes = AppUtils.flattenNoteGrid(exercise);
        this.measures = measures;
    }

    protected ScoreParcel(Parcel in) {
        // Read order must match writeToParcel: notes first, then measures.
        notes = in.createTypedArray(NoteProperties.CREATOR);
        measures = in.createTypedArray(Exercise.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(notes, flags);
        parcel.writeTypedArray(measures, flags);
    }
}
