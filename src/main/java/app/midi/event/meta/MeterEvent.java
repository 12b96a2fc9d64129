/*
 * Time-signature meta event at tick 0, whose fields callers change through setMeter before the
 * track is written.
 */
package app.midi.event.meta;

import app.midi.event.Event;

/**
 * Time signature meta event, 4/4 with 24 MIDI clocks per click and 8 32nd notes per quarter
 * unless set otherwise.
 */
public class MeterEvent extends Event {
    public int numerator = 4;
    public int denominator = 4;
    public int clocksPerClick = 24;
    public int thirtySecondsPerQuarter = 8;

    public MeterEvent() {
        super(0, 0);
    }

    /**
     * No range checks: each value is later cast to one byte, so it has to lie within 0 to 255 to
     * come out as given.
     */
    public void setMeter(int numerator, int denominator, int clocksPerClick, int thirtySecondsPerQuarter) {
        this.numerator = numerator;
        this.denominator = denominator;
        this.clocksPerClick = clocksPerClick;
        this.thirtySecondsPerQuarter = thirtySecondsPerQuarter;
    }

    @Override
    public byte[] getData() {
        // The file stores the denominator as a power of two: 4 is written as 2.
        int power = 31 - Integer.numberOfLeadingZeros(Math.max(denominator, 1));
        return meta(0x58, (byte) numerator, (byte) power, (byte) clocksPerClick, (byte) thirtySecondsPerQuarter);
    }
}
