/*
 * Holds the MIDI driver that sends the notes, together with a new PitchMidiMap for turning note
 * positions into pitches.
 */
package app.exercise.media;

import android.content.Context;

import org.billthefarmer.mididriver.MidiDriver;

public class MidiPlayer {
  public static final String logTag = "e";
  public MidiDriver driver;
  public PitchMidiMap pitchMap;

  public MidiPlayer(MidiDriver driver, Context context) {
    this.driver = driver;
    pitchMap = new PitchMidiMap();
  }
}
