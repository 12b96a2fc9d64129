/*
 * Holds one track's events and serializes them as an MTrk chunk. insertEvent places each event as
 * it arrives, and insertNote adds a note's start and end pair through it. writeTo turns absolute
 * ticks into delta times, skips events with no bytes and appends end of track. The body is built
 * in memory first because the chunk length has to be written before it.
 */
package app.midi;

import app.midi.event.Event;
import app.midi.event.NoteOn;
import app.playback.VarLengthValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A track's events, kept sorted by tick (events that compare equal keep their insertion order).
 */
public class MidiTrack {
    public ArrayList<Event> events = new ArrayList<>();

    public void insertEvent(Event event) {
        int index = events.size();
        // Scans back from the end, so appending in tick order costs one comparison per event; an
        // equal event stops the scan and is placed after the existing ones.
        while (index > 0 && events.get(index - 1).compareTo(event) > 0) {
            index--;
        }
        events.add(index, event);
    }

    /** A note from tick to tick + duration: a note-on and, at its end, a note-on of velocity 0. */
    public void insertNote(int channel, int pitch, int velocity, long tick, long duration) {
        insertEvent(new NoteOn(tick, channel, pitch, velocity));
        insertEvent(new NoteOn(tick + duration, channel, pitch, 0));
    }

    /** Writes the "MTrk" chunk: each event after its delta time, then the end-of-track event. */
    public void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        long last = 0;
        for (Event event : events) {
            byte[] data = event.getData();
            if (data.length == 0) {
                continue;
            }
            // The delta is measured from the last written event, not the last list entry, so a
            // skipped empty event leaves no gap; e.g. ticks 0, 480 and 960 give deltas 0, 480 and
            // 480.
            body.write(new VarLengthValue((int) (event.tick - last)).bytes);
            body.write(data);
            last = event.tick;
        }
        // Delta 0 followed by the end-of-track meta event FF 2F 00.
        body.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        out.write(new byte[]{'M', 'T', 'r', 'k'});
        // The length counts the end-of-track bytes as well, since they were written into body
        // above.
        MidiFile.writeInt(out, body.size(), 4);
        body.writeTo(out);
    }
}
