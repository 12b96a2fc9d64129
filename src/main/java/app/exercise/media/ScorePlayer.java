/*
 * Turns the editor's four-row note grid into a two-track MIDI file, writes it to the app cache and
 * plays it with MediaPlayer. playScore first stops any earlier playback, then builds the file,
 * starts the player, and takes one of two paths. With selectionOnly it highlights the given notes.
 * Otherwise it starts a Player on a PlaybackThread, which reports note-on events to the host
 * through BeatProgressListener. Playback ends through the completion listener or stopPlayback, and
 * both call onPlaybackFinished and clear playback.running. The host is cast to EditorScoreHolder
 * throughout, so it must be one.
 */
package app.exercise.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.WindowManager;

import app.editor.BeatProgressListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.midi.MidiFile;
import app.midi.MidiTrack;
import app.midi.event.ProgramChange;
import app.midi.event.NoteOn;
import app.midi.event.meta.KeySignature;
import app.midi.event.meta.MeterEvent;
import app.midi.event.meta.TempoChange;
import app.model.NoteProperties;
import app.model.ScoreConfig;
import app.playback.Player;
import app.playback.PlaybackThread;
import app.text.StringUtils;
import app.util.AppUtils;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.EditorActivity.EditorScoreHolder;
import com.lorvera.sharpmony.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Plays a score through MediaPlayer from a MIDI file written to the cache dir, and drives the
 * editor's progress display while it plays.
 */
public class ScorePlayer{

	/**
	 * Used for the cache dir and for reading the player speed setting.
	 */
	public Context context;
	public static final String LOG_TAG = "k";
	/**
	 * Every use casts it to EditorScoreHolder, so any other EditorHost fails with
	 * ClassCastException.
	 */
	public EditorHost host;
	/**
	 * Replaced on each playScore call and kept so it can be stopped and later released.
	 */
	public MediaPlayer player;
	/**
	 * Created only for full-score playback; a selectionOnly call leaves any earlier value in
	 * place.
	 */
	public Player playback;
	/**
	 * Maps a note's pitch, 1-based staff number and sounding alteration to a MIDI key, or to -1
	 * when there is none.
	 */
	public PitchMidiMap pitchMap = new PitchMidiMap();

	public ScorePlayer(Context context, EditorHost host) {
		this.context = context;
		this.host = host;
	}

	/**
	 * Sets the highlighted flag on every non-null note. The column count comes from row 1 and exactly
	 * rows 0 to 3 are visited, so notes needs at least four rows of that length.
	 */
	public final void setHighlighted(NoteProperties[][] notes, boolean highlighted) {
		// Example: eight columns in row 1 visit 32 cells, and null cells are skipped.
		for (int i = 0; i < notes[1].length; i ++){
			for (int j = 0; j < 4; j++){
				if (notes[j][i] != null){
					notes[j][i].highlighted = highlighted;
				}
			}
		}
	}


	/**
	 * The catch block below handles every failure and restores the editor state, so this method
	 * never throws to its caller.
	 */
	public final void playScore(final NoteProperties[][] notes,
			ScoreConfig scoreConfig, boolean selectionOnly) {

		// Stops any earlier MediaPlayer before the player field is replaced below.
		stopPlayback();

		try {
			// Create a track for each pair of staves
			MidiTrack track1 = new MidiTrack();      // The first track (for staff 1 and 2), also holds the meter and tempo
			MidiTrack track2 = new MidiTrack();      // The second track (for staff 3 and 4)
			
			// Set the time signature to 4/4
			MeterEvent meter = new MeterEvent();
			// The meter is fixed at 4/4 whatever scoreConfig says.
			meter.setMeter(4, 4, 24, 8);
			
			// Set the key signature
			final KeySignature keySignatureEvent;
			// The key signature value is passed through from scoreConfig unchanged; only the last
			// argument depends on majorMode, 0 for major and 1 otherwise.
			if (scoreConfig.majorMode) {
				keySignatureEvent = new KeySignature( 0L, 0L, scoreConfig.keySignature, 0);
			} else {
				keySignatureEvent = new KeySignature( 0L, 0L, scoreConfig.keySignature, 1);
			}

			// Set the program change for both tracks
			final ProgramChange programChange = new ProgramChange( 0L, 0, 0);
			
			// Get the tempo
			TempoChange tempoEvent = new TempoChange();
			// Read on every call, so a speed change applies from the next playback.
			float tempo = AppUtils.getPlayerSpeed(context);
			tempoEvent.bpm = tempo;
			// 60,000,000 microseconds per minute divided by bpm, so 120 bpm gives 500000.
			tempoEvent.microsecondsPerBeat = (int) (6E07F/tempo);

			// Meter and tempo go only into track1, while the key signature and program change go
			// into both tracks.
			track1.insertEvent(meter);
			// The same event object is inserted into both tracks.
			track1.insertEvent(keySignatureEvent);
			track2.insertEvent(keySignatureEvent);
			track1.insertEvent(tempoEvent);
			track1.insertEvent(programChange);
			track2.insertEvent(programChange);

			// Add the notes
			for (int i = 0; i < notes[0].length; i ++){
				// Each column starts 240 ticks after the previous one, so column 3 starts at tick
				// 720.
				long time = i * 240;
				
				// Add the notes of staff 1 and 2 to the first track
				for (int j = 0; j < 2; j++){
					// Empty cells, rests and cells whose noteType is not a note type produce no
					// MIDI note.
					if (notes[j][i] != null && !notes[j][i].rest && AppUtils.isNoteType (notes[j][i].noteType)) {
						// Rows 0 and 1 are passed to the lookup as staves 1 and 2.
						int pitch = pitchMap.lookupPitch(notes[j][i].pitch, 
								j + 1, notes[j][i].soundingAlter );
						// A lookup result of -1 means no pitch, and the note is skipped.
						if (pitch != -1){
							// Apart from pitch, start tick and duration, every note gets the same
							// fixed arguments.
							track1.insertNote(0, pitch, 80,
									time, AppUtils.getNoteDurationTicks(notes[j][i].noteType));
						}
					}
				}

				// Add the notes of staff 3 and 4 to the second track
				for (int j = 2; j < 4; j++){
					// Same filter as for staves 1 and 2, but these notes go to track2, so the two
					// pairs of staves stay on separate tracks.
					if (notes[j][i] != null && !notes[j][i].rest && AppUtils.isNoteType(notes[j][i].noteType)) {

						int pitch = pitchMap.lookupPitch(notes[j][i].pitch,
								j + 1, notes[j][i].soundingAlter );
						if (pitch != -1){
							track2.insertNote(0, pitch, 80,
									time, AppUtils.getNoteDurationTicks(notes[j][i].noteType));
						}
					}
				}
			}

			ArrayList<MidiTrack> tracks = new ArrayList<>();
			tracks.add(track1);
			tracks.add(track2);

			MidiFile midiFile = new MidiFile(480, tracks);
			
			// The same file name is used on every call, so each playback overwrites the previous
			// file.
			File midiTemp = new File(context.getCacheDir(), "temp.mid");

			// Written before the stream is opened, so the player reads the finished file.
			midiFile.writeToFile( midiTemp);
			FileInputStream instream = new FileInputStream(midiTemp);
			
			// The stopped player of the previous playback is freed before it is replaced.
			if (player != null)
				player.release();
			player = new MediaPlayer();
			// Reads the file just written through its descriptor rather than by path.
			player.setDataSource(instream.getFD());
			// MediaPlayer keeps its own copy of the descriptor, so the stream is closed here.
			instream.close();
			// prepare blocks until the player is ready, so start below never runs before
			// preparation has finished.
			player.prepare();
			
			player.start();

			// Show the progress
			if (selectionOnly) {
				// Selection playback shows only highlighting; the completion listener or the catch
				// block clears it again.
				setHighlighted(notes, true);
			}

			else {
				// A new Player reads the same MidiFile, and only NoteOn events are forwarded to
				// the host's BeatProgressListener.
				playback = new Player(midiFile);
				playback.addListener(new BeatProgressListener(host),
						NoteOn.class);
			}
			
			// Runs once playback reaches the end of the file.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					if (selectionOnly)
						setHighlighted(notes, false);
					
					((EditorScoreHolder) host).onPlaybackFinished();

					// Clears running only for full playback, the only mode that sets it in this
					// method.
					if (playback != null && !selectionOnly) {
						playback.running = false;
					}
					
				}
			});

			((EditorScoreHolder) host).activity.scoreView.shadedNotes = false;
			((EditorScoreHolder) host).activity.scoreView.invalidate();

			// Switches the button to playing only after start succeeded; the catch block sets it
			// back to false.
			EditorActivity.updatePlayButton(((EditorScoreHolder) host).activity, true);
			((EditorScoreHolder) host).activity.resetSubmenus();

			((EditorScoreHolder) host).activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Start the progress thread unless it is already running
			Player current = playback;
			// The check and the set happen under the Player's lock, so only one PlaybackThread is
			// started per Player.
			if (current != null && !selectionOnly) {
				synchronized (current) {
					if (!current.running) {
						current.running = true;
						// No reference to the thread is kept; it is reached only through the
						// Player's running flag.
						new Thread(new PlaybackThread(current)).start();
					}
				}
			}

		}

		catch (Exception e) {

			// Any failure while building or starting playback ends here and restores the editor
			// state: flags, shading, playing state, screen-on flag, and an error message.
			FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
			StringBuilder builder = StringUtils.newBuilder("E/");
			// The Logcat line is written only when logError returns a non-null value.
			if (StringUtils.logError(builder, LOG_TAG, ": Error when initializing MIDI playback", logger, e) != null) {
				Log.e(LOG_TAG, e.getMessage());
			}

			// Clears any highlighting that was set before the failure.
			if (selectionOnly)
				setHighlighted(notes, false);

			// Re-initialize the ScoreView
			((EditorScoreHolder) host).activity.scoreView.scoreLayout.clearHighlights(((EditorScoreHolder) host).activity.scoreView.notes);
			((EditorScoreHolder) host).activity.scoreView.invalidate();

			((EditorScoreHolder) host).activity.scoreView.shadedNotes = ((EditorScoreHolder) host).shadedBefore;
			((EditorScoreHolder) host).activity.scoreView.invalidate();

			// Puts the play button back to the not-playing state.
			EditorActivity.updatePlayButton(((EditorScoreHolder) host).activity, false);

			((EditorScoreHolder) host).activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			((EditorScoreHolder) host).activity.showToast(((EditorScoreHolder) host).activity.getString(R.string.err_play_score));
		}
	}
	

	
	/**
	 * Does nothing if no player was ever created. Failures while stopping are logged, not
	 * rethrown.
	 */
	public void stopPlayback(){
		
		if (player != null)
		{
			try {
				// stop runs first, so if it throws, onPlaybackFinished and the running change are
				// skipped and only the log below runs.
				player.stop();
				((EditorScoreHolder) host).onPlaybackFinished();
				
				if (playback != null && playback.running) {
					playback.running = false;
				}

			}
			catch (Exception e) {
				FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
				StringBuilder builder = StringUtils.newBuilder("E/");
				if (StringUtils.logError(builder, LOG_TAG, ": Error when stopping the MIDI player", logger, e) != null) {
					Log.e(LOG_TAG, e.getMessage());
				}
			}
		}
	}


}
