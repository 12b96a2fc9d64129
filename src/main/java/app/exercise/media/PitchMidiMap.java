/*
 * Holds a static lookup table from note names to MIDI note numbers and an instance method that
 * converts a table index plus alteration into a MIDI number. The map is filled once when the class
 * loads. The method does not use the map; it reads the PitchNames MIDI arrays instead.
 */
package app.exercise.media;

import java.util.HashMap;
import java.util.Map;

import app.music.notation.PitchNames;

public class PitchMidiMap
{
	/**
	 * Each key is a step letter and octave, with # written after the octave for a sharp. The keys
	 * cover every semitone from F1 at 29 to G6 at 91, each value one more than the previous one,
	 * for example C4 is 60 and C4# is 61. Flat spellings are not present, so lookups must use the
	 * sharp name.
	 */
	public static Map<String, Integer> pitchMidiMap;
	
	static {

		pitchMidiMap = new HashMap<>();

        pitchMidiMap.put("F1", 29);
        pitchMidiMap.put("F1#", 30);
        pitchMidiMap.put("G1", 31);
        pitchMidiMap.put("G1#", 32);
        pitchMidiMap.put("A1", 33);
        pitchMidiMap.put("A1#", 34);
        pitchMidiMap.put("B1", 35);
        pitchMidiMap.put("C2", 36);
        pitchMidiMap.put("C2#", 37);
        pitchMidiMap.put("D2", 38);
        pitchMidiMap.put("D2#", 39);
        pitchMidiMap.put("E2", 40);
        pitchMidiMap.put("F2", 41);
        pitchMidiMap.put("F2#", 42);
        pitchMidiMap.put("G2", 43);
        pitchMidiMap.put("G2#", 44);
        pitchMidiMap.put("A2", 45);
        pitchMidiMap.put("A2#", 46);
        pitchMidiMap.put("B2", 47);
        pitchMidiMap.put("C3", 48);
        pitchMidiMap.put("C3#", 49);
        pitchMidiMap.put("D3", 50);
        pitchMidiMap.put("D3#", 51);
        pitchMidiMap.put("E3", 52);
        pitchMidiMap.put("F3", 53);
        pitchMidiMap.put("F3#", 54);
        pitchMidiMap.put("G3", 55);
        pitchMidiMap.put("G3#", 56);
        pitchMidiMap.put("A3", 57);
        pitchMidiMap.put("A3#", 58);
        pitchMidiMap.put("B3", 59);
        pitchMidiMap.put("C4", 60);
        pitchMidiMap.put("C4#", 61);
        pitchMidiMap.put("D4", 62);
        pitchMidiMap.put("D4#", 63);
        pitchMidiMap.put("E4", 64);
        pitchMidiMap.put("F4", 65);
        pitchMidiMap.put("F4#", 66);
        pitchMidiMap.put("G4", 67);
        pitchMidiMap.put("G4#", 68);
        pitchMidiMap.put("A4", 69);
        pitchMidiMap.put("A4#", 70);
        pitchMidiMap.put("B4", 71);
        pitchMidiMap.put("C5", 72);
        pitchMidiMap.put("C5#", 73);
        pitchMidiMap.put("D5", 74);
        pitchMidiMap.put("D5#", 75);
        pitchMidiMap.put("E5", 76);
        pitchMidiMap.put("F5", 77);
        pitchMidiMap.put("F5#", 78);
        pitchMidiMap.put("G5", 79);
        pitchMidiMap.put("G5#", 80);
        pitchMidiMap.put("A5", 81);
        pitchMidiMap.put("A5#", 82);
        pitchMidiMap.put("B5", 83);
        pitchMidiMap.put("C6", 84);
        pitchMidiMap.put("C6#", 85);
        pitchMidiMap.put("D6", 86);
        pitchMidiMap.put("D6#", 87);
        pitchMidiMap.put("E6", 88);
        pitchMidiMap.put("F6", 89);
        pitchMidiMap.put("F6#", 90);
        pitchMidiMap.put("G6", 91);
	}

	/**
	 * pitch is an index into the PitchNames MIDI tables. A voice of 1 or 2 reads UPPER_MIDI, and
	 * any other voice reads LOWER_MIDI. alter is added in semitones, so a table value of
	 * 60 with 12 gives 72. An index outside UPPER_MIDI returns -1 with no modifier applied.
	 */
	public int lookupPitch(int pitch, int voice, int alter) {

        // A rest from MusicXmlParser carries pitch -1, which fails the range check and comes back
        // as -1.
        int pitchMidi = -1;
        if (pitch >= 0 && pitch < PitchNames.UPPER_MIDI.length) {
            pitchMidi = voice == 1 || voice == 2 ?
                    PitchNames.UPPER_MIDI[pitch]:
                    PitchNames.LOWER_MIDI[pitch];
            // alter comes from MusicXmlParser already clamped to -2..2, so a table value of 60
            // with alter -1 gives 59.
            pitchMidi += alter;
        }
        return pitchMidi;
    }
}
