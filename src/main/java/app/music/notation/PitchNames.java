/*
 * Lookup tables that turn a staff position index into a MIDI number, a letter name and an octave,
 * for the treble and bass staves. All six arrays have 20 entries and share the index; e.g. index
 * 11 gives UPPER_MIDI 71, UPPER_STEPS "B" and UPPER_OCTAVES "4", that is B4.
 */
package app.music.notation;

/**
 * Names of the 20 staff positions, top to bottom: index 0 is the highest ledger-line position
 * and the five staff lines sit on indices 7, 9, 11, 13 and 15. The UPPER tables are the treble
 * staff (F6 down to A3), the LOWER tables the bass staff (A4 down to C2). MIDI numbers are
 * natural notes with C4 = 60.
 */
public class PitchNames {

    public static final int[] UPPER_MIDI = {89, 88, 86, 84, 83, 81, 79, 77, 76, 74, 72, 71, 69, 67, 65, 64, 62, 60, 59, 57};
    /**
     * Same index scheme for the bass staff; e.g. index 12 gives 48, "C" and "3", that is C3.
     */
    public static final int[] LOWER_MIDI = {69, 67, 65, 64, 62, 60, 59, 57, 55, 53, 52, 50, 48, 47, 45, 43, 41, 40, 38, 36};

    public static final String[] UPPER_STEPS = {"F", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C", "B", "A"};
    public static final String[] UPPER_OCTAVES = {"6", "6", "6", "6", "5", "5", "5", "5", "5", "5", "5", "4", "4", "4", "4", "4", "4", "4", "3", "3"};
    public static final String[] LOWER_STEPS = {"A", "G", "F", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C"};
    public static final String[] LOWER_OCTAVES = {"4", "4", "4", "4", "4", "4", "3", "3", "3", "3", "3", "3", "3", "2", "2", "2", "2", "2", "2", "2"};
}
