/*
 * Holds one shared string constant, NOTE_B, for other code to reference.
 */
package app.music.notation;

public class MusicConstants {

    public static final String NOTE_B = "b";
}
