/*
 * Writes a Standard MIDI File: the fixed header chunk, then each track's own chunk in list order,
 * through one buffered stream that try-with-resources closes even if a write throws. The format
 * field is 1 for two or more tracks and 0 otherwise, including for an empty list.
 */
package app.midi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Standard MIDI File: format 0 for one track, format 1 for several, with resolution ticks per
 * quarter note.
 */
public class MidiFile {
    public int resolution;
    public List<MidiTrack> tracks;

    public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
        this.resolution = resolution;
        this.tracks = tracks;
    }

    public void writeToFile(File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(new byte[]{'M', 'T', 'h', 'd'});
            // The header data length is always 6: format, track count and resolution, two bytes
            // each.
            writeInt(out, 6, 4);
            writeInt(out, tracks.size() > 1 ? 1 : 0, 2);
            writeInt(out, tracks.size(), 2);
            writeInt(out, resolution, 2);
            for (MidiTrack track : tracks) {
                track.writeTo(out);
            }
        }
    }

    /** Writes value big-endian in size bytes. */
    static void writeInt(OutputStream out, int value, int size) throws IOException {
        for (int i = size - 1; i >= 0; i--) {
            // OutputStream.write keeps only the low 8 bits, so no mask is needed; e.g. value 480
            // with size 2 writes 0x01 then 0xE0, and bits above size bytes are dropped.
            out.write(value >> (8 * i));
        }
    }
}
