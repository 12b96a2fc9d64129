package app.exercise.media;

/**
 * The editor that MidiPlayer2 plays for: told when playback stops.
 */
public interface EditorHost {
    void onPlaybackStopped();
}
