/*
 * Playback listener that turns each played event's tick into a beat number and, only when that
 * beat is later than the last one seen, posts a redraw of the editor at that beat onto the UI
 * thread.
 */
package app.editor;

import app.ui.handlers.EditorRedrawRunnable;
import app.exercise.media.EditorHost;
import app.playback.PlaybackListener;
import app.midi.event.Event;

import com.lorvera.sharpmony.EditorActivity;

public class BeatProgressListener implements PlaybackListener {
    public EditorHost host;
    public long lastBeat = -1;

    public BeatProgressListener(EditorHost host) {
        this.host = host;
    }

    @Override
    public void onStarted(boolean wasRunning) {

    }

    @Override
    public void onEvent(Event event, long playerTime) {
        // Event tick rounded to tens, in beats of 240 ticks
        final long beat = Math.round(event.tick / 10.0) * 10L / 240L;

        // Example: tick 475 rounds to 480, which is beat 2, and tick 474 rounds to 470, which is
        // beat 1. Because lastBeat starts at -1, the first event at beat 0 already redraws, and
        // later events in the same or an earlier beat do nothing.
        if (beat > lastBeat) {
            lastBeat = beat;

            if (host != null) {
                // The host must be an EditorScoreHolder. Views may only be touched on the UI
                // thread, so the redraw is posted there.
                EditorActivity.EditorScoreHolder holder = (EditorActivity.EditorScoreHolder) host;
                holder.getActivity().runOnUiThread(new EditorRedrawRunnable(holder, (int) beat));
            }
        }
    }

    @Override
    public void onStopped(boolean finished) {
    }
}
