/*
 * Tempo meta event at tick 0, written as the three big-endian bytes of microsecondsPerBeat.
 */
package app.midi.event.meta;

import app.midi.event.Event;

/**
 * Tempo meta event, 120 beats per minute (500000 microseconds per quarter note) unless set
 * otherwise. The file holds microsecondsPerBeat; bpm is kept alongside it.
 */
public class TempoChange extends Event {
    public float bpm = 120;
    /**
     * Not derived from bpm, so changing bpm alone leaves the written tempo as it was; 60000000 /
     * bpm gives the matching value, e.g. 120 gives 500000.
     */
    public int microsecondsPerBeat = 500000;

    public TempoChange() {
        super(0, 0);
    }

    @Override
    public byte[] getData() {
        return meta(0x51, (byte) (microsecondsPerBeat >> 16), (byte) (microsecondsPerBeat >> 8),
                (byte) microsecondsPerBeat);
    }
}
