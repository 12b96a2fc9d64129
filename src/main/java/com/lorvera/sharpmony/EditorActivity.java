package com.lorvera.sharpmony;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;
import app.ui.handlers.*;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.music.notation.NoteValue;
import app.exercise.viewmodel.SolutionRepository;
import app.exercise.media.EditorHost;
import app.exercise.media.ExportFiles;
import app.exercise.media.MidiPlayer;
import app.exercise.media.ScorePlayer;
import app.exercise.media.MusicXmlBuilder;
import app.exercise.media.MusicXmlParser;
import app.model.FiguredBass;
import app.model.ExerciseDraft;
import app.model.NoteProperties;
import app.model.Phrase;
import app.model.NoteXml;
import app.model.Composition;
import app.model.ScoreConfig;
import app.model.ScoreData;
import app.model.Solution;
import app.editor.BpmDialog;
import app.editor.EditMode;
import app.editor.ScoreEditor;
import app.editor.ScoreParcel;
import com.lorvera.sharpmony.ui.editor.ScoreView;
import app.editor.NoteRenderer;
import app.exercise.remote.StatementEditDialogFragment;
import app.exercise.remote.StatementViewDialogFragment;
import app.viewmodel.ScoreListViewModel;
import app.viewmodel.SolutionViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Score Editor Activity
 */
public class EditorActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag, also used as the prefix of the Crashlytics breadcrumbs written by this activity.
     */
    public static final String TAG = EditorActivity.class.getSimpleName();

    // Extra: Original Score Config
    public ScoreConfig scoreConfig;

    // Original Score Notes
    public NoteProperties[][] notes;
    // Original Figured Basses
    public FiguredBass[] figuredBasses;

    // The Score View to be updated with musical info
    public ScoreView scoreView;

    // Flag indicating whether score contain modifications not yet saved
    public boolean changesMade;

    /**
     * Filled from AppUtils.getUserName only when that returns a non-null name; otherwise the layout's default
     * text stays.
     */
    public TextView usernameText;

    /**
     * Kept so setColorVoices can swap the entry's title and icon each time coloring is toggled.
     */
    public MenuItem colorVoicesItem;

    // Selected note rhythmic value for note insertion
    public NoteValue noteType = null;
    // Selected accidental type for note insertion
    public int accidentalSelected = -3;
    // Flag indicating if the dot value was modified for note insertion
    public boolean dotEnabled;
    // Selected voice index (0 - 3) for note input
    public int voice;
    // Flag indicating whether playback is running
    public boolean playing;
    // Flag indicating if notes shall be colored per voice
    public boolean colorVoices;

    // Name of loaded exercise
    public String exerciseName;
    // File name of exercise data
    public String fileName;
    // Selected voice mode
    public String voiceMode;
    // Exercise Page Statement
    public String statement;
    // Identifier of the exercise read from the database
    public Integer exerciseId;
    // Voice that does not allow for edition
    public int blockedVoice;
    // Array of flags indicating if voice input (0 - 3) is active
    public boolean[] voiceEnabled;

    // Flag indicating the App is operating in Exercise Editor or Composition Editor mode
    public boolean isProposed;
    // Flag indicating the App is editing a Proposed Exercise Draft or a Solution
    public boolean isProposedDraft;
    // Flag indicating the File originates from Assets Cache
    public boolean fromCache;
    // Flag indicating whether Figured bass is editable
    public boolean fbEditable;
    // Flag indicating the exercise has not been saved yet
    public boolean isNew;
    // Flag indicating visualization only
    public boolean readOnly;
    // Flag indicating a pending edit
    public boolean pendingEdit;

    // Input mode
    public EditMode editMode;

    /**
     * Kept so showToast can cancel the previous toast instead of letting messages queue up behind
     * it.
     */
    public Toast currentToast;
    // Midi device driver
    public MidiDriver midiDriver;
    // Player driving the Midi device
    public MidiPlayer midiPlayer;
    // Score playback player
    public ScorePlayer scorePlayer;

    // ImageButton for inserting a new note
    public ImageButton noteSelectorButton;
    // ImageButton for inserting a whole note in the score
    public ImageButton wholeNoteButton;
    // ImageButton for inserting a half note in the score
    public ImageButton halfNoteButton;
    // ImageButton for inserting a quarter note in the score
    public ImageButton quarterNoteButton;
    // ImageButton for inserting an eight note in the score
    public ImageButton eighthNoteButton;
    // ImageButton for extending the duaration of a new note
    public ImageButton dotButton;
    // ImageButton for inserting a rest in the score
    public ImageButton restButton;
    // ImageButton for inserting an accidental
    public ImageButton accidentalButton;
    // ImageButton for inserting double-sharp accidental
    public ImageButton doubleSharpButton;
    // ImageButton for inserting sharp accidental
    public ImageButton sharpButton;
    // ImageButton for inserting natural accidental
    public ImageButton naturalButton;
    // ImageButton for inserting flat accidental
    public ImageButton flatButton;
    // ImageButton for inserting double-flat accidental
    public ImageButton doubleFlatButton;
    // ImageButton for entering edit mode
    public ImageButton editButton;
    // ImageButton for Figured Bass Editor launch
    public ImageButton figuredBassButton;
    // ImageButton for erasing a note in the score
    public ImageButton eraseButton;
    // ImageButton for selecting a voice
    public ImageButton voiceButton;
    // Array of ImageButtons for selecting a voice
    public ImageButton[] voiceButtons;
    // ImageButton for playback of the score
    public ImageButton listenButton;

    // Layout for new note selection
    public View noteSubmenu;
    // Layout for selection of new note accidental
    public View accidentalSubmenu;
    // Layout for selection of edition options
    public View editSubmenu;
    // Layout for selection of a new voice
    public View voiceSubmenu;

    /**
     * Restored state is read before the intent extras. The extras then overwrite the mode flags,
     * but the restored notes, figured basses, config and changesMade survive, and loadScore later
     * skips re-parsing the file when notes were restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // Get preference for shading notes
        // Captured as final so the playback-stopped callback can restore the same shading value
        // after playback ends.
        final boolean shadedNotes = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_editor_shaded_notes), true);

        midiDriver = new MidiDriver();
        midiPlayer = new MidiPlayer(midiDriver, this);
        scorePlayer = new ScorePlayer(this, new EditorScoreHolder(this, shadedNotes) {
            @Override
            public void onPlaybackStopped() {
                // Reads the scoreView field when the callback fires rather than when it is
                // created, because the field is only assigned further down in onCreate.
                scoreView.scoreLayout.clearHighlights(scoreView.notes);
                scoreView.invalidate();
                scoreView.shadedNotes = shadedNotes;
                scoreView.invalidate();
                updatePlayButton(EditorActivity.this, false);
                // Playback keeps the screen on; the flag is dropped here and again in onPause so
                // it cannot outlive playback.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        notes = null;
        changesMade = false;
        final Context baseContext = getBaseContext();

        if (savedInstanceState != null) {
            Log.i(TAG, "Restore State");
            ScoreParcel scoreParcel = savedInstanceState.getParcelable("score_state");
            if (scoreParcel != null) {
                // The restored grid goes through AppUtils.toNoteGrid before use, and a non-null notes value
                // makes loadScore skip re-reading the file.
                notes = AppUtils.toNoteGrid(scoreParcel.notes);
                figuredBasses = scoreParcel.figuredBasses;
            }
            scoreConfig = savedInstanceState.getParcelable("score_config");
            changesMade = savedInstanceState.getBoolean("changes_made", false);
        }

        Bundle extras = getIntent().getExtras();
        int meterType;

        if (extras != null) {
            isProposed = extras.getBoolean(getString(R.string.extra_exercise_isproposed), false);
            isProposedDraft = extras.getBoolean(getString(R.string.extra_exercise_isproposed_draft), false);
            // getInt yields -1 when the extra is absent, so exerciseId is never null from here;
            // nav_edit_statement treats anything not above zero as a failed load.
            exerciseId = extras.getInt(getString(R.string.extra_exercise_id), -1);
            exerciseName = extras.getString(getString(R.string.extra_exercise_name));
            fileName = extras.getString(getString(R.string.extra_exercise_filename));
            statement = extras.getString(getString(R.string.extra_exercise_statement));
            fbEditable = extras.getBoolean(getString(R.string.extra_exercise_fbeditable), true);
            // -1 means no blocked voice and is kept as is. Any other value outside 0..3 is forced
            // to 0.
            blockedVoice = extras.getInt(getString(R.string.extra_exercise_blocked_voice), 0);
            isNew = extras.getBoolean(getString(R.string.extra_exercise_isnew), false);
            readOnly = extras.getBoolean(getString(R.string.extra_exercise_readonly), false);
            fromCache = extras.getBoolean(getString(R.string.extra_exercise_fromcache), false);
            meterType = extras.getInt(getString(R.string.extra_exercise_tipocompas));

            if(blockedVoice != -1 && (blockedVoice < 0 || blockedVoice > 3))
                blockedVoice = 0;
            // A score saved before the activity was recreated is no longer new.
            if (savedInstanceState != null) isNew = savedInstanceState.getBoolean("is_new", isNew);

            Log.i(TAG, "Restore State");
        }
        else {
            // finish() does not end onCreate, so the rest of this method still runs. The fallback
            // tempo below keeps the default ScoreConfig buildable, and the fileName cleared by
            // finishWithError sends loadScore down the blank-score path.
            finishWithError();
            meterType = 2;
        }

        // All voices enabled by default
        voiceEnabled = new boolean[]{true, true, true, true};

        // Disable input for the blocked voice in a Proposed Solution
        if(isProposed && blockedVoice >= 0 && blockedVoice < 4) {
            // Disable all voices if Score Draft (not yet a Proposed Solution), else only Blocked Voice
            if(isProposedDraft) {
                // In a draft the loop leaves only the blocked voice editable and disables the
                // other three. In a solution the reverse applies: the blocked voice alone is
                // disabled. Either way at least one voice stays enabled, which selectVoice depends
                // on.
                for (int i = 0; i < 4; ++i) {
                    if (i != blockedVoice) {
                        voiceEnabled[i] = false;
                    }
                }
            }
            else {
                voiceEnabled[blockedVoice] = false;
            }
        }

        // Only used when nothing was restored from saved state; a score parsed from a file
        // replaces it in loadScore.
        if (scoreConfig == null) {
            scoreConfig = new ScoreConfig(10, meterType, 0, "coral", true);
        }

        voiceMode = AppUtils.getVoiceModePreference(this);

        // In "btas" mode input starts on voice index 3 and selectVoice steps downward; every other
        // mode starts on 0 and steps upward.
        if (voiceMode != null && voiceMode.equals("btas")) {
            voice = 3;
        }
        else {
            voice = 0;
        }

        dotEnabled = false;
        pendingEdit = false;
        colorVoices = false;
        editMode = EditMode.NORMAL;

        // Adhere to the material design standards
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before the drawer toggle is built below, because the toggle is bound to this
        // toolbar.
        setSupportActionBar(toolbar);
        AppUtils.applyToolbarFont(toolbar, this);

        // Navigation Drawer for the Menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        colorVoicesItem = menu.findItem(R.id.nav_color_voices);
        MenuItem statementItem = menu.findItem(R.id.nav_view_statement);
        MenuItem editStatementItem = menu.findItem(R.id.nav_edit_statement);
        MenuItem exercisesListItem = menu.findItem(R.id.nav_exercises);
        MenuItem exportItem = menu.findItem(R.id.nav_export);
        MenuItem saveItem = menu.findItem(R.id.nav_save);

        // Proposed drafts that are editable get the statement editor and a relabelled exercises
        // entry; every other proposed case can only view the statement.
        if(isProposed) {
            if(isProposedDraft && !readOnly) {
                editStatementItem.setVisible(true);
                exercisesListItem.setTitle(getString(R.string.menu_pexercises));
            }
            else {
                statementItem.setVisible(true);
            }
        }

        // Customize Navigation Options for composition editing or exercise visualization
        if(readOnly) {
            exportItem.setVisible(false);
            saveItem.setVisible(false);
        }

        usernameText = navigationView.getHeaderView(0).findViewById(R.id.tv_username);
        TextView userProfileText = navigationView.getHeaderView(0).findViewById(R.id.tv_userprofile);
        View roleProfileView = navigationView.getHeaderView(0).findViewById(R.id.layout_userprofile);
        String userProfileLabel = String.format(getString(R.string.txt_userprofile), AppUtils.getRoleLabel(baseContext));
        userProfileText.setText(userProfileLabel);
        TextView changeProfile = navigationView.getHeaderView(0).findViewById(R.id.tv_changeprofile);
        changeProfile.setOnClickListener(new ChangeProfileClickListener(this));
        roleProfileView.setVisibility(View.VISIBLE);

        // Username tag setup
        String username = AppUtils.getUserName(baseContext);
        if(username != null)
            usernameText.setText(username);

        scoreView = findViewById(R.id.score);
        // Score loading waits for layout, because loadScore needs the measured width and height of
        // the view.
        scoreView.getViewTreeObserver().addOnGlobalLayoutListener(new EditorLayoutListener(this));

        // Pass the enabled voices to the score view and its editor
        if (voiceEnabled.length == 4) {
            // The same voiceEnabled array instance is handed to the view, its editor and the voice
            // settings, so all three see one shared set of flags.
            scoreView.inputActive = isProposedDraft;
            scoreView.voiceEnabled = voiceEnabled;
            ScoreEditor scoreEditor = scoreView.scoreLayout;
            scoreEditor.interactive = isProposedDraft;
            scoreEditor.voiceEnabled = voiceEnabled;
            NoteRenderer noteRenderer = scoreEditor.noteDrawer;
            noteRenderer.voiceEnabled = voiceEnabled;
            noteRenderer.readOnly = isProposedDraft;
            noteRenderer.showAll = true;
            // showAll ends true only when no voice is disabled; the loop stops at the
            // first disabled voice.
            for (int i = 0; i < voiceEnabled.length && noteRenderer.showAll; i++) {
                if (!voiceEnabled[i]) {
                    noteRenderer.showAll = false;
                }
            }
            scoreView.autoTie = true;
            for (int i = 0; i < voiceEnabled.length && scoreView.autoTie; i++) {
                if (!voiceEnabled[i]) {
                    scoreView.autoTie = false;
                }
            }
        }

        scoreView.setEditorListener(new EditorNoteSelectionListener(this));

        // New note insertion
        noteSelectorButton = findViewById(R.id.btn_noteselector);
        noteSelectorButton.setOnClickListener(new EditorInsertListener(this));
        noteSubmenu = findViewById(R.id.submenu_noteselector);
        wholeNoteButton = findViewById(R.id.btn_note_whole);
        halfNoteButton = findViewById(R.id.btn_note_half);
        quarterNoteButton = findViewById(R.id.btn_note_quarter);
        eighthNoteButton = findViewById(R.id.btn_note_eighth);
        dotButton = findViewById(R.id.btn_note_dot);

        wholeNoteButton.setOnClickListener(new EditorWholeNoteListener(this));
        halfNoteButton.setOnClickListener(new EditorHalfNoteListener(this));
        quarterNoteButton.setOnClickListener(new EditorQuarterNoteListener(this));
        eighthNoteButton.setOnClickListener(new EditorEighthNoteListener(this));
        dotButton.setOnClickListener(new EditorDotListener(this));

        // Rest insertion
        restButton = findViewById(R.id.btn_rest);
        restButton.setOnClickListener(new EditorRestListener(this));

        // Accidental selection, for a new note or to an existing note
        accidentalSubmenu = findViewById(R.id.submenu_accidentalselector);
        accidentalButton = findViewById(R.id.btn_accidentalselector);
        accidentalButton.setOnClickListener(new EditorAccidentalMenuListener(this));
        doubleSharpButton = findViewById(R.id.btn_acc_doublesharp);
        sharpButton = findViewById(R.id.btn_acc_sharp);
        naturalButton = findViewById(R.id.btn_acc_natural);
        flatButton = findViewById(R.id.btn_acc_flat);
        doubleFlatButton = findViewById(R.id.btn_acc_doubleflat);

        doubleSharpButton.setOnClickListener(new EditorDoubleSharpListener(this));
        sharpButton.setOnClickListener(new EditorSharpListener(this));
        naturalButton.setOnClickListener(new EditorNaturalListener(this));
        flatButton.setOnClickListener(new EditorFlatListener(this));
        doubleFlatButton.setOnClickListener(new EditorDoubleFlatListener(this));

        // Note Editing
        editSubmenu = findViewById(R.id.submenu_edit);
        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new EditorEditModeListener(this));

        // Voice selection
        voiceSubmenu = findViewById(R.id.submenu_voiceselector);
        voiceButton = findViewById(R.id.btn_voiceselector);
        voiceButton.setOnClickListener(new EditorNextVoiceListener(this));
        // Index i of voiceButtons is voice i, matching voiceEnabled and the voice field.
        voiceButtons = new ImageButton[4];
        voiceButtons[0] = findViewById(R.id.btn_voice_1);
        voiceButtons[0].setOnClickListener(new EditorFirstVoiceListener(this));
        voiceButtons[1] = findViewById(R.id.btn_voice_2);
        voiceButtons[1].setOnClickListener(new EditorSecondVoiceListener(this));
        voiceButtons[2] = findViewById(R.id.btn_voice_3);
        voiceButtons[2].setOnClickListener(new EditorThirdVoiceListener(this));
        voiceButtons[3] = findViewById(R.id.btn_voice_4);
        voiceButtons[3].setOnClickListener(new EditorFourthVoiceListener(this));

        // Hide Disabled Voices
        for(int i = 0; i < 4; ++i) {
            // Disabled voices lose their selector button entirely rather than being greyed out.
            if(!voiceEnabled[i])
                voiceButtons[i].setVisibility(View.GONE);
        }

        voiceButton.setOnLongClickListener(new EditorVoiceMenuListener(this));
        figuredBassButton = findViewById(R.id.btn_figuredbass);
        figuredBassButton.setOnClickListener(new EditorFiguredBassListener(this));
        eraseButton = findViewById(R.id.btn_erase);
        eraseButton.setOnClickListener(new EditorDeleteListener(this));

        // Listen button
        listenButton = findViewById(R.id.btn_listen);
        listenButton.setOnClickListener(new EditorPlayClickListener(this));
        listenButton.setOnLongClickListener(new EditorTempoLongClickListener(this));

        // Disable color voices if preference set by the user
        colorVoices = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_editor_color_voice), true);
        // Must come after voiceButtons and colorVoicesItem are set up, because setColorVoices
        // tints those buttons, updates that menu entry and calls selectVoice.
        scoreView.colorVoices = colorVoices;
        scoreView.invalidate();
        setColorVoices(colorVoices);

        // Hide editing controls in visualization mode
        if(readOnly) {
            // Applied after all listeners are attached, so hidden controls keep their handlers but
            // cannot be reached.
            noteSelectorButton.setVisibility(View.GONE);
            restButton.setVisibility(View.GONE);
            accidentalButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            figuredBassButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
        }

        // Disable Figured Bass Buttons
        if(!fbEditable && !isProposedDraft) {
            // Draft authors always keep the figured bass button; for other exercises the
            // fbEditable extra decides.
            figuredBassButton.setVisibility(View.GONE);
        }
    }

    /**
     * Event Listener for navigation entries
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_view_statement:
                if(statement != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    StatementViewDialogFragment statementDialog = StatementViewDialogFragment.newInstance(statement);
                    statementDialog.show(fm, "fragment_view_statement");
                }
                else {
                    showToast(getString(R.string.err_view_statement));
                }

                break;

            case R.id.nav_edit_statement:
                // If exercise loads correctly from database
                if (exerciseId != null && exerciseId > 0) {
                    // Launch dialog to edit exercise statement
                    FragmentManager fm = getSupportFragmentManager();
                    // Unboxed only after the null and positive check above.
                    int id = exerciseId;
                    StatementEditDialogFragment editDialog = new StatementEditDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("id", id);
                    editDialog.setArguments(args);
                    editDialog.show(fm, "fragment_edit_statement");
                    break;
                }
                // Error loading the exercise (did not retrieve a valid identifier)
                else {
                    showToast(getString(R.string.err_load_statement));
                }

                break;

            case R.id.nav_color_voices:
                setColorVoices(!colorVoices);
                break;

            case R.id.nav_save:
                if(!readOnly) {
                    MusicXmlBuilder xmlBuilder = new MusicXmlBuilder();

                    try {
                        FirebaseCrashlytics.getInstance().log("I/" + TAG + ": Saving the exercise '" + exerciseName + "' | filename: " + fileName + " | isProposed: " + isProposed);

                        int errorCode;
                        ScoreData scoreData = new ScoreData(
                                scoreConfig,
                                scoreView.getNotes(),
                                scoreView.getScoreFiguredBasses()
                        );
                        // exportScore reports failure through a non-zero code. That code is turned
                        // into an exception below, so both paths share one error toast and
                        // Crashlytics report.
                        errorCode = xmlBuilder.exportScore(scoreData, exerciseName, fileName, 0, getBaseContext());

                        // Rows are inserted only on the first successful save of a new score.
                        // Clearing isNew afterwards prevents duplicate rows on later saves and
                        // stops onDestroy from deleting the file.
                        if(errorCode == 0) {
                            // If Score is a New Composition open in editor for the first time
                            if(isNew) {
                                // This is a Draft of a Proposed Exercise
                                if(isProposed) {
                                    // Load Solution ViewModel from Database
                                    SolutionViewModel solutionViewModel = new ViewModelProvider(this).get(SolutionViewModel.class);
                                    // Add new Solution to the Database
                                    Solution solution = new Solution(
                                            AppUtils.getUserId(this),
                                            exerciseName,
                                            statement,
                                            fileName,
                                            fbEditable ? 1 : 0,
                                            blockedVoice,
                                            null,
                                            null);
                                    // The Solution row is inserted through the repository's async
                                    // task, while the draft row below goes through the view
                                    // model's insert.
                                    new SolutionRepository.InsertSolutionTask(solutionViewModel.repository.dao).execute(solution);
                                }
                                // Local Draft
                                else {
                                    // Load Exercise Draft ViewModel from Database
                                    ScoreListViewModel exerciseDraftViewModel = new ViewModelProvider(this).get(ScoreListViewModel.class);
                                    // Add new draft to the database
                                    ExerciseDraft exerciseDraft = new ExerciseDraft(
                                            AppUtils.getUserId(this),
                                            exerciseName,
                                            fileName,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                    exerciseDraftViewModel.insertScore(exerciseDraft);
                                }

                               isNew = false;
                            }

                            // Cleared only after a successful export, so a failed save still
                            // triggers the unsaved-changes prompt on exit.
                            changesMade = false;
                            showToast(isProposed && isProposedDraft ? getString(R.string.msg_pexercise_save_ok) :
                                    getString(R.string.msg_exercise_save_ok));
                        }
                        else {
                            throw new Exception("Error Building XML File");
                        }

                    }
                    catch(Exception ex){
                        FirebaseCrashlytics.getInstance().log("I/" + TAG + ": Error when saving the exercise");
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        showToast(isProposed && isProposedDraft ? getString(R.string.err_save_pexercise) :
                                getString(R.string.err_save_exercise));
                    }
                }

                break;

            case R.id.nav_export:
                if (!readOnly) {
                    try{
                        ExportFiles.exportFile(exerciseName, fileName, this);
                    }
                    catch(Exception ex) {
                        FirebaseCrashlytics.getInstance().log("E/" + TAG + ": Error when exporting the exercise");
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        if(ex.getMessage() != null)
                            Log.e(TAG, ex.getMessage());
                        showToast(isProposed && isProposedDraft ? getString(R.string.err_export_pexercise) :
                                getString(R.string.err_export_exercise));
                    }
                }

                break;

            case R.id.nav_player_tempo:
                // Prepare Playback Tempo Selection Dialog
                FragmentManager fm = getSupportFragmentManager();
                BpmDialog bpmDialog = new BpmDialog();
                bpmDialog.show(fm, "fragment_tempo");

                break;

            case R.id.nav_exercises:
                exitEditor();
                break;

            default:
                break;
        }

        // The drawer is closed for every entry, including those that only show a toast.
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Load the score into the ScoreView, from the exercise file or from the restored state
     * @param activity Instance of EditorActivity
     * @param width Width of the score layout
     * @param height Height of the score layout
     */
    public static void loadScore(EditorActivity activity, int width, int height) {
        // The file is parsed only when there is a file name and nothing was restored; otherwise
        // the restored or blank score is shown.
        if (activity.fileName != null && activity.notes == null && activity.figuredBasses == null) {
            // The parser flag is true only for plain compositions, meaning neither proposed nor a
            // proposed draft.
            MusicXmlParser parser = new MusicXmlParser(!activity.isProposedDraft && !activity.isProposed);
            String fileName = activity.fileName;
            Context baseContext = activity.getBaseContext();
            Composition parsedScore = null;
            FileInputStream stream = null;

            try {
                File file;
                if (activity.fromCache)
                    file = new File(baseContext.getCacheDir(), fileName);
                else
                    file = new File(baseContext.getFilesDir(), fileName);

                // A missing file gets one restore attempt from backup. If that also fails, the
                // exception lands in the catch, parsedScore stays null and the activity finishes
                // with an error.
                if (!file.exists() && !ExportFiles.restoreBackup(fileName, baseContext))
                    throw new Exception("MusicXML backup file not found");

                stream = new FileInputStream(file);
                parsedScore = parser.parseScore(stream);
            }
            catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log("E/MusicXMLParser: Error opening the MusicXML file");
                FirebaseCrashlytics.getInstance().recordException(ex);
                if (ex.getMessage() != null)
                    Log.e("MusicXMLParser", ex.getMessage());
            }
            finally {
                // Closed in finally so the stream is released whether parsing succeeded or threw.
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (IOException ex) {
                        if (ex.getMessage() != null)
                            Log.e("MusicXMLParser", ex.getMessage());
                    }
                }
            }

            // On success the view is configured from the parsed config, not from the default or
            // restored scoreConfig.
            if (parsedScore != null) {
                ScoreConfig config = parsedScore.config;
                activity.scoreConfig = config;
                ScoreView scoreView = activity.scoreView;
                scoreView.scoreConfig = config;
                scoreView.viewWidth = width;
                scoreView.scoreLayout.init(height, width, config);
                ScoreEditor scoreEditor = scoreView.scoreLayout;
                scoreEditor.init(scoreEditor.height, scoreEditor.width, config);
                NoteProperties[][] grid = AppUtils.createNoteGrid(config);
                FiguredBass[] scoreFiguredBasses = AppUtils.createFiguredBassCells(config);

                // A null grid skips note placement, but the grid is still assigned to the view
                // below.
                if (grid != null) {
                    for (NoteXml note : parsedScore.notes) {
                        int voiceIndex = note.voice - 1;
                        int slotsPerMeasure = scoreEditor.slotsPerMeasure;
                        // Voice and measure in the file are 1-based. The search covers only the
                        // note's own measure, e.g. with 16 slots per measure, measure 3 covers
                        // slots 32 to 47.
                        int slot = (note.measure - 1) * slotsPerMeasure;
                        int end = slotsPerMeasure + slot;
                        int length = AppUtils.getNoteSubdivision(note.noteType);
                        int position = -1;
                        int freeSlots = 0;

                        // Search the measure for enough free slots to hold the note
                        while (true) {
                            // Reaching the end of the measure without a run of free slots as long
                            // as AppUtils.getNoteSubdivision gives for the note's type leaves position at -1, and the
                            // note is silently dropped.
                            if (slot >= end) {
                                position = -1;
                                break;
                            }

                            if (grid[voiceIndex][slot] == null) {
                                freeSlots++;
                                if (position == -1)
                                    position = slot;
                                if (freeSlots == length)
                                    break;
                            }
                            else {
                                // An occupied slot restarts the count, so only consecutive free
                                // slots in this voice count towards the length.
                                freeSlots = 0;
                                position = -1;
                            }

                            slot++;
                        }

                        if (position != -1) {
                            Log.i(ScoreEditor.TAG, "Add Note Voice=" + note.voice + " | Pitch=" + note.pitch + " | Type=" + note.noteType);
                            scoreEditor.insertNote(grid, note.noteType, position, note.pitch, note.voice - 1, note.alter,
                                    note.accidental, note.isRest, note.locked, false);
                        }
                    }
                }

                if (scoreFiguredBasses != null) {
                    for (Phrase figuredBass : parsedScore.figuredBasses) {
                        int measure = figuredBass.measure;
                        int offset = figuredBass.offset;
                        int position;

                        // An offset outside the measure discards the figure. A valid one maps to
                        // an absolute slot, e.g. with 16 slots per measure, measure 2 offset 4
                        // gives slot 20.
                        if (offset >= 0 && offset < scoreEditor.slotsPerMeasure)
                            position = (measure - 1) * scoreEditor.slotsPerMeasure + offset;
                        else
                            position = -1;

                        // Figures beyond the end of the array are dropped rather than growing it.
                        if (position >= 0 && position < scoreFiguredBasses.length) {
                            Log.i(ScoreEditor.TAG, "Added FiguredBass pos=" + position);
                            scoreFiguredBasses[position] = new FiguredBass(figuredBass.figures, figuredBass.duration, figuredBass.mode);
                        }
                    }
                }

                scoreView.notes = grid;
                scoreView.figuredBasses = scoreFiguredBasses;
                Log.i("TipoEjercicio", activity.scoreConfig.exerciseType);
            }
            else {
                // A null parsedScore means opening or parsing failed in the try above.
                activity.finishWithError();
            }
        }
        else {
            // This path serves both restored state and a score without a file; each missing part
            // is built blank from the current config.
            ScoreView scoreView = activity.scoreView;
            NoteProperties[][] savedNotes = activity.notes;
            FiguredBass[] savedFiguredBasses = activity.figuredBasses;
            ScoreConfig config = activity.scoreConfig;
            scoreView.scoreConfig = config;
            scoreView.viewWidth = width;
            scoreView.scoreLayout.init(height, width, config);
            Log.i("ScoreView", "Score Config: " + config.toString());

            if (savedNotes == null) {
                scoreView.notes = AppUtils.createNoteGrid(config);
            }
            else {
                scoreView.notes = savedNotes;
                scoreView.scoreLayout.computeNotePositions(savedNotes, -1, -1);
            }

            if (savedFiguredBasses == null)
                scoreView.figuredBasses = AppUtils.createFiguredBassCells(config);
            else
                scoreView.figuredBasses = savedFiguredBasses;
        }
    }

    /**
     * Show a short toast message
     * @param message Message string
     */
    public void showToast(String message) {
        // Cancelling first means only the latest message is visible, instead of toasts stacking up
        // while the user taps quickly.
        if(currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    /**
     * Listen button can toggle between playing and not playing
     * @param editor Instance of EditorActivity started with new score
     * @param isPlaying Flag indicating if score is playing or stopped
     */
    public static void updatePlayButton(EditorActivity editor, boolean isPlaying) {
        // The playing flag makes selectNoteType and selectAccidental ignore input while playback
        // runs.
        editor.playing = isPlaying;
        ImageButton playButton = editor.listenButton;

        if(isPlaying)
            playButton.setImageDrawable(editor.getDrawable(R.drawable.ic_stop));
        else
            playButton.setImageDrawable(editor.getDrawable(R.drawable.ic_play));
    }

    /**
     * Close the insertion, edition and voice sub-menus
     */
    public final void resetSubmenus() {
        // Turning insertion and editing off also resets the note and accidental selections and the
        // view's editing state.
        setInsertEnabled(false);
        setEditEnabled(false);
        voiceSubmenu.setVisibility(View.GONE);
    }

    /**
     * Operations to setup the application window when returning from the score editor
     */
    @Override
    public void onResume() {
        // Pairs with the driver shutdown in onPause, so synthesis runs only while the editor is in
        // the foreground.
        super.onResume();

        // Start Function to Start Sound Synthesis on Open
        midiDriver.init();
    }

    /**
     * Operations to setup the application window when sending the score editor to background
     */
    @Override
    public void onPause() {
        super.onPause();

        // Function to Stop Sound Synthesis on Pause
        midiDriver.shutdown();
        // Playback is stopped along with the driver, and the stop callback restores the play
        // button and note shading.
        scorePlayer.stopPlayback();

        // Clear screen always on when away from playing the score
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Switch to the specified input mode, or back to normal if it is already active
     */
    public final void setEditMode(EditMode mode) {
        // Choosing the mode that is already active toggles back to NORMAL.
        if (mode != editMode) {
            editMode = mode;

            // Reset sub-menus
            resetSubmenus();

            // INSERT opens insertion and EDIT opens editing.
            switch (mode) {
                case NORMAL:
                    break;

                case INSERT: setInsertEnabled(true);
                    return;

                case EDIT: setEditEnabled(true);
                    return;

                default:
                    return;
            }
        }
        else {
            editMode = EditMode.NORMAL;
        }

        resetSubmenus();
    }

    /**
     * Enable or disable new note insertion
     */
    public final void setInsertEnabled(boolean enable) {
        // Opening insertion counts as a modification even before a note is placed, so exiting
        // afterwards asks for confirmation. Read-only mode falls through to the disable branch.
        if(enable && !readOnly) {
            changesMade = true;
            setNoteSubmenuVisible(true);
        }
        else {
            setNoteSubmenuVisible(false);
            scoreView.setNoteTypeSelected(null);
            scoreView.resetEditing();
        }
    }

    /**
     * Enable or disable note editing
     */
    public final void setEditEnabled(boolean enable) {
        if(enable) {
            // Entering edit mode likewise marks the score as changed.
            changesMade = true;
            editButton.setBackgroundColor(getResources().getColor(R.color.grey400));
            scoreView.setMode(EditMode.EDIT);
        }
        else {
            editButton.setBackgroundColor(Color.WHITE);
            setAccidentalSubmenuVisible(false);
            scoreView.resetEditing();
        }
    }

    /**
     * Show the accidentals selector
     * @param visible Flag indicating if the layout is visible or invisible
     */
    public final void setAccidentalSubmenuVisible(boolean visible) {
        if(visible) {
            accidentalSubmenu.setVisibility(View.VISIBLE);
            accidentalButton.setBackgroundColor(getResources().getColor(R.color.grey400));
        }
        else {
            accidentalSubmenu.setVisibility(View.GONE);
            accidentalButton.setBackgroundColor(Color.WHITE);
            // -3 is the value this class uses for no accidental selected; selectAccidental sets it
            // as well when toggling off.
            accidentalSelected = -3;
            scoreView.setAccidentalSelected(accidentalSelected);
            clearAccidentalHighlights();
        }
    }

    /**
     * Show the note type selector
     * @param visible Flag indicating if the layout is visible or invisible
     */
    public final void setNoteSubmenuVisible(boolean visible) {
        if(visible) {
            noteSubmenu.setVisibility(View.VISIBLE);
            noteSelectorButton.setBackgroundColor(getResources().getColor(R.color.grey400));
        }
        else {
            noteSubmenu.setVisibility(View.GONE);
            noteSelectorButton.setBackgroundColor(Color.WHITE);
            // Reset values in the editor
            noteType = null;
            wholeNoteButton.setBackgroundColor(Color.WHITE);
            halfNoteButton.setBackgroundColor(Color.WHITE);
            quarterNoteButton.setBackgroundColor(Color.WHITE);
            eighthNoteButton.setBackgroundColor(Color.WHITE);
            setDotEnabled(false);
        }
    }

    /**
     * Message shown after failing to open exercise data
     */
    public final void finishWithError() {
        // The toast is shown before finish(), and the message depends on the mode flags read from
        // the extras.
        showToast(getString(isProposed && isProposedDraft ? R.string.err_open_pexercise :
                R.string.err_open_exercise));
        // Clearing fileName makes a later loadScore call skip file parsing.
        fileName = null;
        finish();
    }

    /**
     * Option to Exit the Editor
     */
    public final void exitEditor() {
        // Read-only views and scores without unsaved changes close without asking.
        if(changesMade && !readOnly) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_exit_editor_title);
            builder.setMessage(R.string.dialog_exit_editor);

            builder.setPositiveButton(R.string.action_exit, new EditorExitDialogListener(this));

            builder.setNegativeButton(R.string.action_cancel, NoOpDialogListener.INSTANCE);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Close the navigation drawer if open, else exit the editor
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back first closes the open drawer; only a second press goes through the exit check.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exitEditor();
        }
    }

    /**
     * Delete file of unsaved composition on exit
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A score never saved still has isNew set, so its file is removed when the activity is
        // destroyed.
        if (isNew) {
            try {
                ExportFiles.deleteFile(fileName, this);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("E/" + TAG + ": Error deleting unsaved exercise file");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(scoreView != null) {
            Log.i(TAG, "Save State");

            // These keys must match the ones read back in onCreate.
            ScoreParcel scoreParcel = new ScoreParcel(scoreView.getNotes(), scoreView.getScoreFiguredBasses());
            savedInstanceState.putParcelable("score_state", scoreParcel);
            savedInstanceState.putParcelable("score_config", scoreConfig);
            savedInstanceState.putBoolean("changes_made", changesMade);
            savedInstanceState.putBoolean("is_new", isNew);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Select the rhythmic value for new notes, or apply it to the selected note in edit mode
     * @param button ImageButton of the rhythmic value
     * @param value Rhythmic value selected
     */
    public final void selectNoteType(ImageButton button, NoteValue value) {
        if(!playing) {
            // With a note selected in edit mode, the value is applied to that note and the
            // insertion state is left untouched.
            if (editMode == EditMode.EDIT && scoreView.hasSelection()) {
                scoreView.applyNoteType(value, false);
            }
            // Emulate INSERT mode upon selection of rhythmic value
            else {
                wholeNoteButton.setBackgroundColor(Color.WHITE);
                halfNoteButton.setBackgroundColor(Color.WHITE);
                quarterNoteButton.setBackgroundColor(Color.WHITE);
                eighthNoteButton.setBackgroundColor(Color.WHITE);

                // Tapping the already selected value deselects it and leaves insert mode.
                if (value != noteType) {
                    button.setBackgroundColor(getResources().getColor(R.color.grey400));

                    // Keep the dot only for rhythmic values that allow it
                    if (dotEnabled) {
                        // Only HALF and QUARTER keep the dot; setDotEnabled allows the dot only
                        // with no value, HALF or QUARTER.
                        if (value != NoteValue.HALF && value != NoteValue.QUARTER) {
                            setDotEnabled(false);
                        }
                    }

                    noteType = value;
                    scoreView.setNoteTypeSelected(value);
                    scoreView.setMode(EditMode.INSERT);
                } else {
                    noteType = null;
                    scoreView.setNoteTypeSelected(null);
                    scoreView.resetEditing();
                }
            }
        }
    }

    /**
     * Adjust the duration of new notes to include a dot
     */
    public final void setDotEnabled(boolean enabled) {
        if(enabled) {
            // In edit mode the dot is applied to the selected note, and dotEnabled keeps its
            // previous value.
            if(editMode == EditMode.EDIT && scoreView.hasSelection()) {
                scoreView.applyNoteType(null, true);
            }
            else {
                // If there is a rhythmic value selected with dot extension available
                if ((noteType == null) || (noteType == NoteValue.HALF) || (noteType == NoteValue.QUARTER)) {
                    dotButton.setBackgroundColor(getResources().getColor(R.color.grey400));
                    dotEnabled = enabled;
                }
            }
        }
        else {
            dotButton.setBackgroundColor(Color.WHITE);
            dotEnabled = enabled;
        }

        // Also update the ScoreView reference
        scoreView.dotted = dotEnabled;
    }

    /**
     * Switch the note buttons between notes and rests
     */
    public final void setRestSelected(boolean enabled) {
        if(enabled) {
            wholeNoteButton.setImageResource(R.drawable.btn_rest_whole);
            halfNoteButton.setImageResource(R.drawable.btn_rest_half);
            quarterNoteButton.setImageResource(R.drawable.btn_rest_quarter);
            eighthNoteButton.setImageResource(R.drawable.btn_rest_eighth);
            restButton.setBackgroundColor(getResources().getColor(R.color.grey400));
        }
        else {
            wholeNoteButton.setImageResource(R.drawable.btn_note_whole);
            halfNoteButton.setImageResource(R.drawable.btn_note_half);
            quarterNoteButton.setImageResource(R.drawable.btn_note_quarter);
            eighthNoteButton.setImageResource(R.drawable.btn_note_eighth);
            restButton.setBackgroundColor(Color.WHITE);
        }

        // Only the button images and the view flag change here; the selected note type is kept.
        scoreView.restMode = enabled;
    }

    /**
     * Select the accidental for new notes, or apply it to the selected note in edit mode
     * @param button ImageButton of the accidental
     * @param accidental Accidental selected
     */
    public final void selectAccidental(ImageButton button, int accidental) {
        if(!playing) {
            // With a note selected in edit mode, the accidental is applied to that note instead of
            // changing the insertion selection.
            if(editMode == EditMode.EDIT && scoreView.hasSelection()) {
                scoreView.setAccidentalSelectedNote(accidental);
            }
            else {
                clearAccidentalHighlights();

                // Tapping the selected accidental again clears it back to -3.
                if (accidental != accidentalSelected) {
                    button.setBackgroundColor(getResources().getColor(R.color.grey400));
                    accidentalSelected = accidental;
                } else {
                    accidentalSelected = -3;
                }

                scoreView.setAccidentalSelected(accidentalSelected);
            }
        }
    }

    /**
     * Reset highlights to accidentals
     */
    public final void clearAccidentalHighlights() {
        doubleSharpButton.setBackgroundColor(Color.WHITE);
        sharpButton.setBackgroundColor(Color.WHITE);
        naturalButton.setBackgroundColor(Color.WHITE);
        flatButton.setBackgroundColor(Color.WHITE);
        doubleFlatButton.setBackgroundColor(Color.WHITE);
    }

    /**
     * Update the ImageButton corresponding to the voice selected
     */
    public final void selectVoice(int option) {
        // The loop always takes four steps first, which brings option back to where it started,
        // and then keeps stepping only while that voice is disabled. The result is the requested
        // voice if enabled, otherwise the next enabled one, moving downward with wrap 0 to 3 in
        // "btas" mode and upward with wrap 3 to 0 otherwise.
        int stepCount = 0;

        // Move to the next enabled voice in the direction of the voice mode
        while(!voiceEnabled[option] || stepCount < 4) {
            ++stepCount;

            if("btas".equals(voiceMode))
                option = (--option < 0 ? 3 : option);
            else
                option = (++option < 4 ? option : 0);
        }

        voice = option;
        scoreView.setVoice(voice);

        for (int i = 0; i < 4; i++) {
            voiceButtons[i].setBackgroundColor(Color.WHITE);
        }

        switch (option) {
            case 0:
                voiceButton.setImageResource(R.drawable.btn_voice_1);

                if(colorVoices)
                    voiceButton.getDrawable().setTint(getResources().getColor(R.color.voice_1));

                break;

            case 1:
                voiceButton.setImageResource(R.drawable.btn_voice_2);

                if(colorVoices)
                    voiceButton.getDrawable().setTint(getResources().getColor(R.color.voice_2));

                break;

            case 2:
                voiceButton.setImageResource(R.drawable.btn_voice_3);

                if(colorVoices)
                    voiceButton.getDrawable().setTint(getResources().getColor(R.color.voice_3));

                break;

            case 3:
                voiceButton.setImageResource(R.drawable.btn_voice_4);

                if(colorVoices)
                    voiceButton.getDrawable().setTint(getResources().getColor(R.color.voice_4));

                break;
        }

        // The highlight goes on the button of the voice actually chosen, which can differ from the
        // requested one.
        voiceButtons[option].setBackgroundColor(getResources().getColor(R.color.grey400));

        // Without voice coloring the selector icon is tinted black, overriding any tint left by an
        // earlier colored state.
        if(!colorVoices)
            voiceButton.getDrawable().setTint(getResources().getColor(R.color.black));

        // Choosing a voice always closes the voice submenu.
        voiceSubmenu.setVisibility(View.GONE);
    }

    /**
     * Show the notes of each voice with a color
     */
    public void setColorVoices(boolean colorVoices) {
        this.colorVoices = colorVoices;

        // Save the preference into the user preferences file
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.pref_editor_color_voice), colorVoices);
        editor.apply();

        // Checked because scoreView may not be assigned yet when this is called.
        if(scoreView != null) {
            // Update the voice coloring flag of the score
            scoreView.colorVoices = colorVoices;
            scoreView.invalidate();
        }

        int title;
        int icon;

        if(colorVoices) {
            title = R.string.action_disable_color_voices;
            icon = R.drawable.ic_format_color_marker_cancel;
            voiceButtons[0].getDrawable().setTint(getResources().getColor(R.color.voice_1));
            voiceButtons[1].getDrawable().setTint(getResources().getColor(R.color.voice_2));
            voiceButtons[2].getDrawable().setTint(getResources().getColor(R.color.voice_3));
            voiceButtons[3].getDrawable().setTint(getResources().getColor(R.color.voice_4));
        }
        else {
            title = R.string.action_enable_color_voices;
            icon = R.drawable.ic_format_color_highlight;
            voiceButtons[0].getDrawable().setTint(getResources().getColor(R.color.black));
            voiceButtons[1].getDrawable().setTint(getResources().getColor(R.color.black));
            voiceButtons[2].getDrawable().setTint(getResources().getColor(R.color.black));
            voiceButtons[3].getDrawable().setTint(getResources().getColor(R.color.black));
        }

        colorVoicesItem.setTitle(title);
        colorVoicesItem.setIcon(icon);

        // Reapplies the current voice so the selector icon picks up the new tint; this needs
        // voiceButtons and voiceEnabled to be set up.
        selectVoice(voice);
    }

    /**
     * What the score player holds of the editor: the activity, the note shading in force before
     * playback, and what to do once playback stops (onPlaybackStopped, given by the editor).
     */
    public abstract static class EditorScoreHolder implements EditorHost {
        public final EditorActivity activity;
        public final boolean shadedBefore;

        public EditorScoreHolder(EditorActivity activity, boolean shadedBefore) {
            this.activity = activity;
            this.shadedBefore = shadedBefore;
        }

        public EditorActivity getActivity() {
            return activity;
        }

        public void onPlaybackFinished() {
            onPlaybackStopped();
        }
    }
}
