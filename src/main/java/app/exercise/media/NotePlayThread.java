/*
 * Plays one note on its own thread. The thread turns the pitch index, voice and alteration into a
 * MIDI note number through the player's pitch map. It then writes a note-on message to the
 * player's driver, sleeps for the note's duration and writes the matching note-off.
 */
package app.exercise.media;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppUtils;
import app.music.notation.NoteValue;

public class NotePlayThread extends Thread {
  public final MidiPlayer player;
  public final int pitchIndex;
  public final int voice;
  public final int alter;
  public final NoteValue noteType;

  @Override
  public void run() {
    try {
      int pitch = player.pitchMap.lookupPitch(pitchIndex, voice, alter);
      // A result of -1 skips both messages, so no note is played.
      if (pitch != -1) {
        byte[] msg = new byte[3];
        msg[0] = (byte) 0x90;  // 9 is note on, 0 is the first channel
        msg[1] = (byte) pitch;  // Plays the note
        msg[2] = 0x7F;  // Note on velocity
        player.driver.write(msg);
        // The note-off follows this sleep, so an interrupt during it goes to the catch and the
        // note-off is never written.
        Thread.sleep(AppUtils.getNoteDurationTicks(noteType));
        msg = new byte[3];
        msg[0] = (byte) 0x80;  // 8 is note off, 0 is the first channel
        msg[1] = (byte) pitch;
        msg[2] = 0x00; // Note off velocity
        player.driver.write(msg);
      }
    } catch (InterruptedException e) {
      FirebaseCrashlytics.getInstance().log(StringUtils.newBuilder("E/").append(MidiPlayer.logTag).append(": Error when playing the note").toString());
      FirebaseCrashlytics.getInstance().recordException(e);
      e.printStackTrace();
    }
  }

  public NotePlayThread(MidiPlayer player, int pitchIndex, int voice, int alter, NoteValue noteType) {
    this.player = player;
    this.pitchIndex = pitchIndex;
    this.voice = voice;
    this.alter = alter;
    this.noteType = noteType;
  }
}
