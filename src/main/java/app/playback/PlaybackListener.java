package app.playback;

import app.midi.event.Event;

/**
 * Implemented by classes which should receive playback events.
 */
public interface PlaybackListener {
    /**
     * Called when an event in the current midi file is encountered.
     *
     * @param event		the event
     * @param millis	the event's time in milliseconds since the start of playback
     */
    void onEvent(Event event, long millis);

    /**
     * Called when playback is started.
     *
     * @param fromStart	whether playback is being started from the very beginning of the file
     */
    void onStarted(boolean fromStart);

    /**
     * Called when playback is stopped.
     *
     * @param finished	whether playback ended because it reached the end of the file
     */
    void onStopped(boolean finished);
}
