/*
 * Base for every track event: subclasses override getPriority and getData, and MidiTrack uses
 * compareTo to place events and getData to write them.
 */
package app.midi.event;

/**
 * One event of a MIDI track at an absolute tick. Events order by tick and then by priority, so
 * meta events come before channel events and a note's end before a new note at the same tick.
 */
public abstract class Event implements Comparable {
    public long tick;
    /**
     * Set by the constructors but not read by MidiTrack.writeTo, which works out deltas from tick.
     */
    public long delta;

    public Event(long tick, long delta) {
        this.tick = tick;
        this.delta = delta;
    }

    @Override
    public int compareTo(Object other) {
        Event event = (Event) other;
        if (tick != event.tick) {
            // Compared rather than subtracted, so widely separated long ticks cannot overflow an
            // int result.
            return tick < event.tick ? -1 : 1;
        }
        // Priorities in use are 0 for meta events (the default), 1 for ProgramChange, 2 for a note
        // end and 3 for a note start.
        return Integer.compare(getPriority(), event.getPriority());
    }

    /** Length of the event in ticks; 0 for an event that happens at one instant. */
    public int getDuration() {
        return 0;
    }

    /** Order among events at the same tick: lower first. */
    public int getPriority() {
        return 0;
    }

    /** The bytes written after the event's delta time; an event with none is not written. */
    public byte[] getData() {
        return new byte[0];
    }

    /** A meta event's bytes: 0xFF, its type, the data length and the data. */
    protected static byte[] meta(int type, byte... data) {
        byte[] bytes = new byte[data.length + 3];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) type;
        // A single length byte is a valid length for up to 127 data bytes; the meta events here
        // pass at most four.
        bytes[2] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 3, data.length);
        return bytes;
    }
}
