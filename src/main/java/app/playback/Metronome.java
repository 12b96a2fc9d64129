package app.playback;

import app.midi.event.Event;
import app.midi.event.meta.MeterEvent;

/**
 * Special event class that ticks for every beat of the current meter. Doesn't have a "gate" time,
 * so must be dispatched exactly at every beat.
 */
public class Metronome extends Event {
    /** Ticks between every beat in the current time signature. */
    public int beatLength;
    /** Current beat in the current bar (0-indexed). */
    public int beat;
    /** Current bar being played (1-indexed). */
    public int bar;
    /** The number of fractional ticks which haven't yet been dispatched. */
    public double accumulated;
    /** The object representing the current meter signature. */
    public MeterEvent meter;
    /** How many MIDI ticks are contained within one beat (at the quarter note). */
    public int ticksPerBeat;

    /**
     * Resets the beat to 0 and derives beatLength from clocksPerClick, where 24 clocks make one
     * beat. With ticksPerBeat 480, a value of 48 gives 960 ticks. Any other value keeps the
     * previous beatLength.
     */
    public void setMeter(MeterEvent meter) {
        this.meter = meter;
        beat = 0;

        switch (meter.clocksPerClick) {
            case 96: beatLength = ticksPerBeat * 4; break;
            case 48: beatLength = ticksPerBeat * 2; break;
            case 24: beatLength = ticksPerBeat;     break;
            case 12: beatLength = ticksPerBeat / 2; break;
            default: return;
        }
    }

    /**
     * This returns 0 for every argument, so a metronome compares equal to any event.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Metronome: ");
        sb.append(bar);
        sb.append("\t");
        // beat is 0-indexed, so it is shown 1-indexed to match bar.
        sb.append(beat + 1);
        return sb.toString();
    }

    public Metronome(MeterEvent meter, int ticksPerBeat) {
        super(0, 0);
        this.ticksPerBeat = ticksPerBeat;
        setMeter(meter);
        // bar is set after setMeter, which only resets beat.
        this.bar = 1;
    }
}
