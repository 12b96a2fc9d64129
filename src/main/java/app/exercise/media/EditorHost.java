/*
 * Callback type that ScorePlayer holds as its host; ScorePlayer itself casts the host to
 * EditorScoreHolder.
 */
package app.exercise.media;

/**
 * The editor that ScorePlayer plays for: told when playback stops.
 */
public interface EditorHost {
    void onPlaybackStopped();
}
