/*
 * Encodes the note-on message that MidiTrack.insertNote creates twice per note: once at the start
 * and once, with velocity 0, at the end.
 */
package app.midi.event;

/**
 * A note-on channel message. A velocity of 0 ends the note, as MIDI files commonly write a
 * note-off.
 */
public class NoteOn extends Event {
    public int channel;
    public int pitch;
    public int velocity;

    public NoteOn(long tick, int channel, int pitch, int velocity) {
        super(tick, 0);
        this.channel = channel;
        this.pitch = pitch;
        this.velocity = velocity;
    }

    @Override
    public int getPriority() {
        return velocity == 0 ? 2 : 3;
    }

    @Override
    public byte[] getData() {
        // Status 0x90 plus the low four bits of channel; e.g. channel 1, pitch 60, velocity 100
        // gives 0x91 0x3C 0x64.
        return new byte[]{(byte) (0x90 | (channel & 0x0F)), (byte) pitch, (byte) velocity};
    }
}
