package app.playback;

import app.midi.event.Event;
import java.util.Set;

/**
 * Drives playback from wall-clock time. It polls about every 8 ms, converts elapsed milliseconds
 * to MIDI ticks, and dispatches every event whose tick has been reached.
 */
public class PlaybackThread implements Runnable {
    public final Player player;

    @Override
    public void run() {
        // First we check if playback is starting from the beginning.
        boolean fromStart = player.time < 1.0;

        // Then notify any registered listeners.
        Set<PlaybackListener> listeners = player.typesByListener.keySet();

        // These are the keys of typesByListener, so each listener added through addListener hears
        // this once, however many types it registered.
        for (PlaybackListener l : listeners) {
            l.onStarted(fromStart);
        }

        long lastRun = System.currentTimeMillis();
        // This stays true unless the running flag is cleared during playback.
        boolean finished = true;

        // Finally we get down to the brass tacks: iterating through the midi file and dispatching
        // events as they occur.
        while (true) {
            // Playback was stopped before the end of the file was reached.
            if (!player.running) {
                finished = false;
                break;
            }

            long now = System.currentTimeMillis();
            long sleepTime = 8;
            long delta = now - lastRun;

            // If not enough time has passed since the loop was run last, we sleep until it's time to run again.
            if (delta < sleepTime) {
                long sleepFor = sleepTime - delta;
                try {
                    Thread.sleep(sleepFor);
                } catch (Exception e) {}
                // An interrupted sleep is ignored, and the loop re-checks the running flag
                // instead.
                continue;
            }

            // The number of microseconds which have elapsed since the last iteration of the loop.
            double deltaMicros = delta * 1000.0;

            // The number of MIDI ticks which have elapsed since the last iteration of the loop.
            double deltaTicks = (deltaMicros * player.resolution) / player.microsecondsPerBeat;

            // If there is nothing to update, we wait for the next tick.
            if (deltaTicks < 1.0)
                continue;

            // We first update the metronome. If it needs to be dispatched (because an entire beat has passed),
            // then we dispatch it.
            boolean play = false;
            // At 500000 microseconds per beat and resolution 480, an 8 ms pass adds 8000 * 480 /
            // 500000 = 7.68 ticks.
            player.metronome.accumulated += deltaTicks;

            if (player.metronome.accumulated >= player.metronome.beatLength) {
                // Only the remainder is kept, so fractional ticks carry into the next beat. If
                // more than one beat elapsed, only one metronome tick is dispatched.
                player.metronome.accumulated %= player.metronome.beatLength;
                // The beat wraps at the meter numerator. In 3/4 it runs 0, 1, 2, 0.
                player.metronome.beat = (player.metronome.beat + 1) % player.metronome.meter.numerator;

                // A new bar starts when the beat wraps around.
                if (player.metronome.beat == 0) {
                    player.metronome.bar++;
                }
                play = true;
            }

            if (play)
                player.dispatch(player.metronome);

            // Then the new time and elapsed values are set.
            player.elapsed += delta;
            // time is in ticks and is compared against each event's tick below.
            player.time += deltaTicks;
            boolean needsUpdate = false;

            // Now we check if each track needs to be updated. If the current event in a given track can be
            // dispatched, we dispatch it and replace it with the next event.
            for (int i = 0; i < player.tracks.length; i++) {
                Player.TrackCursor track = player.tracks[i];

                if (track.next != null) {
                    // The current event of a given track.
                    Event event;
                    track.pending.clear();
                    double time = player.time;

                    event = track.next;

                    // The following loop dispatches as many events from the current track as possible.
                    // Normally, only the current event would be dispatched at this point, but when multiple
                    // events in the same track are scheduled back-to-back, it becomes necessary to check
                    // if subsequent events can be dispatched.
                    while (event != null && event.tick <= time) {
                        // Due events are collected first and dispatched afterwards. A tempo change
                        // among them only affects the tick conversion of the next pass.
                        track.pending.add(event);
                        track.next = track.iterator.hasNext() ? track.iterator.next() : null;

                        event = track.next;
                    }

                    for (Event dueEvent : track.pending) {
                        player.dispatch(dueEvent);
                    }

                    // Once every track has a null next, the loop ends with finished still true.
                    if (track.next != null)
                        needsUpdate = true;
                }
            }
            // We check to see if any tracks still have events. If not, it can be assumed that playback has ended.
            if (!needsUpdate)
                break;
            // lastRun only advances here. A pass skipped for less than one tick keeps its elapsed
            // time for the next pass.
            lastRun = now;
        }
        // This is cleared on both exits, whether stopped or finished.
        player.running = false;

        // Notify any registered listeners.
        for (PlaybackListener l : listeners) {
            l.onStopped(finished);
        }
    }

    public PlaybackThread(Player player) {
        this.player = player;
    }
}
