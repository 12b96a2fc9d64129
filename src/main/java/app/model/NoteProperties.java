package app.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import app.music.notation.NoteValue;

public class NoteProperties implements Parcelable{
    public NoteValue noteType;
    public int pitch;
    public int voice;
    public int alter;
    public int accidental;
    public int octave;
    public Rect bounds;
    public int stem;
    public boolean dotted;
    public boolean rest;
    public boolean beamed;
    public boolean locked;

    /**
     * Field-by-field copy. bounds is assigned, not copied, so both objects share one Rect.
     */
    public NoteProperties(NoteProperties noteProperties) {
        noteType = noteProperties.noteType;
        pitch = noteProperties.pitch;
        voice = noteProperties.voice;
        alter = noteProperties.alter;
        accidental = noteProperties.accidental;
        octave = noteProperties.octave;
        bounds = noteProperties.bounds;
        stem = noteProperties.stem;
        rest = noteProperties.rest;
        beamed = noteProperties.beamed;
        dotted = noteProperties.dotted;
        locked = noteProperties.locked;
    }

    public NoteProperties(NoteValue noteType, int pitch, int voice, int alter, int accidental, int octave, int stem,
                          boolean locked) {
        this.noteType = noteType;
        this.pitch = pitch;
        this.voice = voice;
        this.alter = alter;
        this.accidental = accidental;
        this.octave = octave;
        this.stem = stem;
        this.rest = false;
        this.beamed = false;
        this.dotted = false;
        this.locked = locked;
    }

    /**
     * Constructor for a note or rest given only type, pitch and voice. All other fields get fixed
     * defaults.
     */
    public NoteProperties(NoteValue noteType, int pitch, int voice, boolean rest) {
        this.noteType = noteType;
        this.pitch = pitch;
        this.voice = voice;
        this.alter = -3;
        this.accidental = 0;
        this.octave = 0;
        this.stem = 0;
        this.rest = rest;
        this.beamed = false;
        this.dotted = false;
        this.locked = false;
    }

    public static final Creator<NoteProperties> CREATOR = new Creator<NoteProperties>() {
        @Override
        public NoteProperties createFromParcel(Parcel in) {
            return new NoteProperties(in);
        }

        @Override
        public NoteProperties[] newArray(int size) {
            return new NoteProperties[size];
        }
    };

    public NoteProperties(Parcel in) {
        // The ordinal is stored, so reordering NoteValue constants breaks parcels written before
        // the change.
        noteType = NoteValue.values()[in.readInt()];
        pitch = in.readInt();
        voice = in.readInt();
        alter = in.readInt();
        accidental = in.readInt();
        octave = in.readInt();
        // Field order here must match writeToParcel exactly.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        stem = in.readInt();
        rest = in.readInt() == 1;
        beamed = in.readInt() == 1;
        dotted = in.readInt() == 1;
        locked = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This mutates the object itself: a note without a type is written, and stays, a
        // quarter-note rest.
        if (noteType == null) {
            noteType = NoteValue.QUARTER;
            rest = true;
        }

        dest.writeInt(noteType.ordinal());
        dest.writeInt(pitch);
        dest.writeInt(voice);
        dest.writeInt(alter);
        dest.writeInt(accidental);
        dest.writeInt(octave);
        dest.writeParcelable(bounds, flags);
        dest.writeInt(stem);
        dest.writeInt(rest ? 1 : 0);
        dest.writeInt(beamed ? 1 : 0);
        dest.writeInt(dotted ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
    }
}
