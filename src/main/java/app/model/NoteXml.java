/*
 * Plain, mutable note record holding type, pitch, voice, alter, accidental, rest flag, measure
 * number and lock flag, all set by its single constructor.
 */
package app.model;

import app.music.notation.NoteValue;

public class NoteXml {
    public NoteValue noteType;
    public int pitch;
    public int voice;
    public int alter;
    public int accidental;
    public boolean isRest;
    public int measure;
    public boolean locked;

    public NoteXml(NoteValue noteType, int pitch, int voice, int alter, int accidental,
                   boolean isRest, int measure, boolean locked) {
        this.noteType = noteType;
        this.pitch = pitch;
        this.voice = voice;
        this.alter = alter;
        this.accidental = accidental;
        this.isRest = isRest;
        this.measure = measure;
        this.locked = locked;
    }

    @Override
    public String toString() {
        // The class is printed as NoteXML and the measure field under the label nCompas, so log
        // text differs from the actual class and field names.
        return "NoteXML{" +
                "noteType=" + noteType +
                ", pitch=" + pitch +
                ", voice=" + voice +
                ", alter=" + alter +
                ", accidental=" + accidental +
                ", isRest=" + isRest +
                ", nCompas=" + measure +
                ", locked=" + locked +
                '}';
    }
}
