/*
 * Program-change channel message; its priority of 1 sorts it ahead of notes at the same tick, so
 * the instrument is set before they sound.
 */
package app.midi.event;

/**
 * Selects the instrument (General MIDI program) of a channel.
 */
public class ProgramChange extends Event {

    /** General MIDI programs, numbered from 0 in declaration order. */
    public enum Instrument {
        /**
         * ordinal() gives the program number, so this constant's program is 0.
         */
        ACOUSTIC_GRAND_PIANO
    }

    public int channel;
    public int program;

    public ProgramChange(long tick, int channel, int program) {
        super(tick, 0);
        this.channel = channel;
        this.program = program;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public byte[] getData() {
        // Status 0xC0 plus the channel's low four bits, then the program; e.g. channel 0, program
        // 0 gives 0xC0 0x00.
        return new byte[]{(byte) (0xC0 | (channel & 0x0F)), (byte) program};
    }
}
