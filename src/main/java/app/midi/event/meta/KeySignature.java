/*
 * Writes the key-signature meta event with its two data bytes, key then scale.
 */
package app.midi.event.meta;

import app.midi.event.Event;

/**
 * Key signature meta event: key is the number of sharps (positive) or flats (negative), scale 0
 * for major and 1 for minor.
 */
public class KeySignature extends Event {
    public int key;
    public int scale;

    public KeySignature(long tick, long delta, int key, int scale) {
        super(tick, delta);
        this.key = key;
        this.scale = scale;
    }

    @Override
    public byte[] getData() {
        // The byte cast stores a negative key in two's complement, e.g. three flats (-3) as 0xFD,
        // which is how the signed field is read.
        return meta(0x59, (byte) key, (byte) scale);
    }
}
