package app.playback;

/**
 * Utility class for converting integers into unsigned, base-128 MIDI
 * values.
 */
public class VarLengthValue {
    public byte[] bytes;
    public int value;
    public int length;

    /**
     * Sets this VarLengthValue's value to the supplied integer. If the value is
     * greater than 127 (it requires more than one byte), it's broken up into
     * multiple bytes.
     *
     * @param value the integer to store in this VarLengthValue
     */
    public void setValue(int value) {
        this.value = value;

        // Zero is handled separately, because the loop below would produce no bytes.
        if (value == 0) {
            this.bytes = new byte[1];
            this.bytes[0] = 0;
            this.length = 1;
        } else {
            int hold[] = new int[4];
            this.length = 0;

            // At most four 7-bit groups are kept, which is 28 bits. Higher bits are dropped, and
            // for a negative value the loop never runs, leaving an empty array.
            while (this.length < 4 && value > 0) {
                hold[this.length] = value & 127;
                value >>= 7;
                this.length++;
            }

            // hold stores the value in little-endian format. It has to be
            // reversed for storage in big-endian format (so we can iterate
            // through the MIDI bytestream from left to right).
            for (int i = 1; i < this.length; i++) {
                // The continuation bit goes on every group but the lowest, which becomes the last
                // byte. For example, 200 becomes 0x81 0x48.
                hold[i] |= 128;
            }

            this.bytes = new byte[this.length];
            for (int i = 0; i < this.length; i++) {
                this.bytes[i] = (byte)hold[this.length - i - 1];
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes the sign extension of the byte, so values of 128 and above print as
            // two hex digits.
            int highNibble = (bytes[i] & 240) >> 4;
            int lowNibble = (bytes[i] & 15);
            sb.append("" + "0123456789ABCDEF".charAt(highNibble) + "0123456789ABCDEF".charAt(lowNibble));
            sb.append(" ");
        }

        s.append(sb.toString());

        s.append(" (");
        s.append(this.value + ")");

        return s.toString();
    }

    /**
     * Constructor. Takes an integer argument and stores it as
     * an unsigned, base-128 MIDI value.
     *
     * @param value the integer to convert
     */
    public VarLengthValue(int value) {
        setValue(value);
    }
}
