/*
 * Per-note drawing and editing state: pitch and alter values, head position, bounds, drawable id,
 * and the rest, selected, highlighted and locked flags. Three constructors build it by copying
 * another instance, from full values, or from type and pitch with defaults, and a fourth rebuilds
 * it from a Parcel. writeToParcel and the Parcel constructor must keep the same field order, with
 * noteType sent as its enum ordinal and booleans as 1 or 0.
 */
package app.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import app.music.notation.NoteValue;

public class NoteProperties implements Parcelable{
    public NoteValue noteType;
    public int pitch;
    public int soundingAlter;
    public int alter;
    public int headX;
    public int headY;
    public Rect bounds;
    public int drawableId;
    public boolean highlighted;
    public boolean rest;
    public boolean selected;
    public boolean locked;

    /**
     * Shallow copy: bounds refers to the same Rect as the source, so a change to that Rect through
     * either object shows in both, while the other fields are independent values.
     */
    public NoteProperties(NoteProperties noteProperties) {
        noteType = noteProperties.noteType;
        pitch = noteProperties.pitch;
        soundingAlter = noteProperties.soundingAlter;
        alter = noteProperties.alter;
        headX = noteProperties.headX;
        headY = noteProperties.headY;
        bounds = noteProperties.bounds;
        drawableId = noteProperties.drawableId;
        rest = noteProperties.rest;
        selected = noteProperties.selected;
        highlighted = noteProperties.highlighted;
        locked = noteProperties.locked;
    }

    /**
     * bounds is left null here, and rest, selected and highlighted all start false.
     */
    public NoteProperties(NoteValue noteType, int pitch, int soundingAlter, int alter, int headX, int headY, int drawableId,
                          boolean locked) {
        this.noteType = noteType;
        this.pitch = pitch;
        this.soundingAlter = soundingAlter;
        this.alter = alter;
        this.headX = headX;
        this.headY = headY;
        this.drawableId = drawableId;
        this.rest = false;
        this.selected = false;
        this.highlighted = false;
        this.locked = locked;
    }

    /**
     * Constructor for a note or rest given only type, pitch and soundingAlter. All other fields get fixed
     * defaults.
     */
    public NoteProperties(NoteValue noteType, int pitch, int soundingAlter, boolean rest) {
        this.noteType = noteType;
        this.pitch = pitch;
        this.soundingAlter = soundingAlter;
        this.alter = -3;
        this.headX = 0;
        this.headY = 0;
        this.drawableId = 0;
        this.rest = rest;
        this.selected = false;
        this.highlighted = false;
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
        // noteType comes back by ordinal, so reordering or inserting NoteValue constants between
        // writing and reading changes the value, and an ordinal past the end of the enum throws
        // ArrayIndexOutOfBoundsException.
        noteType = NoteValue.values()[in.readInt()];
        pitch = in.readInt();
        soundingAlter = in.readInt();
        alter = in.readInt();
        headX = in.readInt();
        headY = in.readInt();
        // writeParcelable writes a null marker for a null bounds, so a note without bounds reads
        // back with null bounds.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        drawableId = in.readInt();
        rest = in.readInt() == 1;
        selected = in.readInt() == 1;
        highlighted = in.readInt() == 1;
        locked = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null noteType would fail at ordinal(), so it is replaced on this object itself before
        // writing. The note becomes a quarter rest, and that change remains after writing.
        if (noteType == null) {
            noteType = NoteValue.QUARTER;
            rest = true;
        }

        dest.writeInt(noteType.ordinal());
        dest.writeInt(pitch);
        dest.writeInt(soundingAlter);
        dest.writeInt(alter);
        dest.writeInt(headX);
        dest.writeInt(headY);
        dest.writeParcelable(bounds, flags);
        dest.writeInt(drawableId);
        dest.writeInt(rest ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(highlighted ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
    }
}
