package app.playback;

import app.midi.MidiFile;
import app.midi.MidiTrack;
import app.midi.event.Event;
import app.midi.event.meta.MeterEvent;
import app.midi.event.meta.TempoChange;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the playback state that PlaybackThread advances. It also routes each dispatched event to
 * listeners by its exact class and to listeners registered for Event.
 */
public class Player {
    /** The underlying MidiFile to be played. */
    public MidiFile score;
    /** The midi file's track resolution (in MIDI ticks per beat). */
    public int resolution;
    /** Whether playback is currently running. */
    public volatile boolean running;
    /** The current tempo (in microseconds per beat, defaulting to 120bpm). */
    public int microsecondsPerBeat;
    /** Metronome events are a special case, and are dispatched separately. */
    public Metronome metronome;
    /** The number of MIDI ticks which have elapsed. */
    public double time;
    /**
     * The number of system milliseconds which have elapsed
     * (passed to listeners as the event time).
     */
    public long elapsed;

    /**
     * Cursor to iterate through the events in a track, storing the next event
     * (or null) and the MidiTrack's own iterator.
     */
    public class TrackCursor {
        public MidiTrack track;
        public Iterator<Event> iterator;
        /** Events of this track that are due in the current iteration of playback. */
        public ArrayList<Event> pending;
        /**
         * This is null once the track has no more events, or if the track was empty.
         */
        public Event next;

        public TrackCursor(MidiTrack track) {
            this.track = track;
            this.iterator = track.events.iterator();
            this.pending = new ArrayList<>();
            if (iterator.hasNext()) {
                next = iterator.next();
            }
        }
    }

    public TrackCursor[] tracks;
    /** Map of classes to lists of registered listeners */
    public HashMap<Class<? extends Event>, List<PlaybackListener>> listenersByType;
    /** Map of registered listeners to the classes they listen for */
    public HashMap<PlaybackListener, List<Class<? extends Event>>> typesByListener;

    public Player(MidiFile score) {
        this.score = score;
        // 500000 microseconds per quarter note is 120 beats per minute.
        this.microsecondsPerBeat = 500000;
        this.resolution = score.resolution;
        this.listenersByType = new HashMap<>();
        this.typesByListener = new HashMap<>();
        // resolution must be set before this, because the metronome's beatLength is derived from
        // it.
        this.metronome = new Metronome(new MeterEvent(), this.resolution);
        this.running = false;
        this.time = 0;
        this.elapsed = 0;
        this.metronome.setMeter(new MeterEvent());

        List<MidiTrack> tracks = score.tracks;

        // We iterate through each track. For each one, a cursor is created to store
        // its iterator and next event.
        if (this.tracks == null) {
            this.tracks = new TrackCursor[tracks.size()];
        }

        for (int i = 0; i < tracks.size(); i++) {
            // One cursor per track in score order, each with its first event already loaded.
            this.tracks[i] = new TrackCursor(tracks.get(i));
        }
    }

    /**
     * Applies tempo and time signature changes, then notifies the listeners
     * registered for the event's class and those registered for all events.
     *
     * @param event		The event to send
     */
    public void dispatch(Event event) {
        // The newly-received time signature is set as the metronome's current signature.
        // If the metronome was in the middle of a bar, it is dispatched afterwards.
        if (event.getClass().equals(TempoChange.class)) {
            // Matching uses exact class equality, so subclasses are not treated as tempo or meter
            // changes.
            microsecondsPerBeat = ((TempoChange) event).microsecondsPerBeat;
        } else if (event.getClass().equals(MeterEvent.class)) {
            // This is true when the metronome was past the first beat of a bar.
            boolean midBar = metronome.beat != 0;
            metronome.setMeter((MeterEvent)event);

            if (midBar) {
                // After setMeter, beat is 0. A Metronome is neither a TempoChange nor a
                // MeterEvent, so this recursion goes only one level.
                dispatch(metronome);
            }
        }

        // A listener registered for both the exact class and Event receives the same event twice.
        notifyListeners(event, event.getClass());
        // Listeners registered for all events are notified as well.
        notifyListeners(event, Event.class);
    }

    /**
     * Adds a PlaybackListener to the set of objects which will be notified when
     * dispatch() is called for an event of the given class.
     *
     * @param listener	An instance of class implementing PlaybackListener
     * @param type		The event class to listen for
     */
    public void addListener(PlaybackListener listener, Class<? extends Event> type) {
        // Registering the same listener and type twice adds it twice, and it will then be notified
        // twice.
        List<PlaybackListener> listeners = listenersByType.get(type);

        if (listeners == null) {
            List<PlaybackListener> newListeners = new ArrayList<PlaybackListener>();
            newListeners.add(listener);
            listenersByType.put(type, newListeners);
        }
        else
            listeners.add(listener);

        List<Class<? extends Event>> types = typesByListener.get(listener);

        if (types == null) {
            List<Class<? extends Event>> newTypes = new ArrayList<Class<? extends Event>>();
            newTypes.add(type);
            typesByListener.put(listener, newTypes);
        }
        else
            types.add(type);
    }

    /**
     * Looks up listeners for the particular event type using the listenersByType HashMap.
     * Then it cycles through them, calls their onEvent method.
     *
     * @param event	The event that's being dispatched.
     */
    public final void notifyListeners(Event event, Class<? extends Event> type) {
        // Lookup is by exact key, so listeners registered for an intermediate superclass are not
        // reached.
        List<PlaybackListener> listeners = listenersByType.get(type);

        // If no listener is registered, listeners == null.
        if (null == listeners) {
            return;
        }

        for (PlaybackListener pb : listeners)
            pb.onEvent(event, elapsed);
    }
}
