package com.lorvera.sharpmony;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.MeasureCountEditorActionListener;
import app.ui.handlers.NewExerciseTwoFourListener;
import app.ui.handlers.NewExerciseSixEightListener;
import app.ui.handlers.NewExerciseThreeFourListener;
import app.ui.handlers.NewExerciseFourFourListener;
import app.ui.handlers.KeySignatureSelectionListener;
import app.keysignature.adapter.KeySignatureSpinnerAdapter;
import app.exercise.media.ExportFiles;
import app.exercise.media.MusicXmlBuilder;
import app.model.ScoreConfig;
import app.model.ScoreData;
import app.viewmodel.ScoreListViewModel;
import app.viewmodel.SolutionViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Form for creating an exercise, or a proposed exercise when launched with the isproposed extra.
 * The menu action validates every field and then hands the values to CreateExerciseTask.
 */
public class NewexerciseActivity extends BaseActivity {

	/**
	 * Logging - Tag with which all messages from this activity will be printed
	 * in the log
	 */
	public static final String TAG = NewexerciseActivity.class
			.getSimpleName();

	/**
	 * This is static so the static CreateExerciseTask can read it. Every onCreate overwrites it
	 * from the launching intent, so it holds the value from the last created instance.
	 */
	public static boolean isProposed = false;

	public EditText nameInput;
	public int timeSignature;
	public int measureCount;
	public EditText measuresInput;
	public ImageButton btn4_4;
	public ImageButton btn3_4;
	public ImageButton btn2_4;
	public ImageButton btn6_8;
	public Spinner keySpinner;
	public RadioButton majorRadio;
	public RadioButton minorRadio;

	// Display a single toast, so the previous one disappears.
	public Toast toast;

	public void showToast(String toastText) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(getBaseContext(), toastText, Toast.LENGTH_SHORT);
		toast.show();
	}

	public Spinner voiceSpinner;
	public Switch figuredBassEditableSwitch;
	public EditText statementInput;

	/**
	 * All four buttons are reset before the chosen one is bordered, so at most one ever looks
	 * selected. type is stored as given; the value for each button is decided by its listener.
	 */
	public final void selectTimeSignature(ImageButton selectedBtn, int type) {
		btn4_4.setBackgroundColor(Color.WHITE);
		btn3_4.setBackgroundColor(Color.WHITE);
		btn2_4.setBackgroundColor(Color.WHITE);
		btn6_8.setBackgroundColor(Color.WHITE);
		timeSignature = type;
		selectedBtn.setBackground(getDrawable(R.drawable.border_blue));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newexercise);

		// get intent parameters
		Intent intent = getIntent();
		isProposed = intent.getBooleanExtra(
				getString(R.string.extra_exercise_isproposed), false);

		// These are the defaults until a button is pressed or the count is edited. No button is
		// highlighted here, and measureCount 10 matches the text placed in measuresInput below.
		timeSignature = 2;
		measureCount = 10;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// If the activity is being used to add a new proposed exercise, then
		// the title is different
		if (NewexerciseActivity.isProposed) {
			// title
			toolbar.setTitle(R.string.title_activity_new_proposed);
			setTitle(R.string.title_activity_new_proposed);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Extra fields for proposed exercises
		final LinearLayout proposedVoiceLayout = findViewById(R.id.pe_voice);
		final LinearLayout proposedStatementLayout = findViewById(R.id.pe_statement);

		// name
		nameInput = findViewById(R.id.edt_exercisename);

		// edit the voice for proposed exercise
		voiceSpinner = findViewById(R.id.spn_voice);
		ArrayAdapter<CharSequence> voiceAdapter = ArrayAdapter
			.createFromResource(this, R.array.arr_pexercise_voice,
				android.R.layout.simple_spinner_item);
		voiceAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		voiceSpinner.setAdapter(voiceAdapter);

		// figured bass editability
		figuredBassEditableSwitch = findViewById(R.id.switch_fb_editable);

		// armadura
		String[] majorKeyNames = getResources().getStringArray(R.array.arr_armadura_major);
		String[] minorKeyNames = getResources().getStringArray(R.array.arr_armadura_minor);
		keySpinner = findViewById(R.id.spn_armadura);
		majorRadio = findViewById(R.id.radio_armadura_major);
		minorRadio = findViewById(R.id.radio_armadura_minor);
		// Before any selection, each radio is labelled with index 0 of its array. The same two
		// arrays are passed to the adapter and to KeySignatureSelectionListener.
		majorRadio.setText(majorKeyNames[0]);
		minorRadio.setText(minorKeyNames[0]);
		KeySignatureSpinnerAdapter keyAdapter = new KeySignatureSpinnerAdapter(this, majorKeyNames, minorKeyNames,
				getResources().getIntArray(R.array.arr_armadura_values),
				getResources().obtainTypedArray(R.array.arr_armadura_drawable));

		keySpinner.setAdapter(keyAdapter);
		keySpinner.setOnItemSelectedListener(new KeySignatureSelectionListener(this, majorKeyNames, minorKeyNames));

		// statement - only for proposed exercises
		statementInput = findViewById(R.id.edt_statement);

		// button listeners for time signature
		btn4_4 = findViewById(R.id.btn_mts_4_4);
		// Buttons are set up out of index order: each listener passes its meter's index (2/4 is 0,
		// 3/4 is 1, 4/4 is 2 and 6/8 is 3).
		btn4_4.setOnClickListener(new NewExerciseFourFourListener(this));
		btn3_4 = findViewById(R.id.btn_mts_3_4);
		btn3_4.setOnClickListener(new NewExerciseThreeFourListener(this));
		btn2_4 = findViewById(R.id.btn_mts_2_4);
		btn2_4.setOnClickListener(new NewExerciseTwoFourListener(this));
		btn6_8 = findViewById(R.id.btn_mts_6_8);
		btn6_8.setOnClickListener(new NewExerciseSixEightListener(this));

		// count
		measuresInput = findViewById(R.id.edt_ncompases);
		// This must stay in step with the measureCount default set above.
		measuresInput.setText(String.valueOf(10));
		measuresInput
			.setOnEditorActionListener(new MeasureCountEditorActionListener(
					this));

		if (NewexerciseActivity.isProposed) {
			// if it is a proposed exercise, show the extra layout with the
			// additional fields
			proposedVoiceLayout.setVisibility(View.VISIBLE);
			figuredBassEditableSwitch.setVisibility(View.VISIBLE);
			proposedStatementLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		switch (item.getItemId()) {
		case R.id.action_new:
			// if the input is valid, then create the file and open it
			boolean validInput = true;

			// check name
			String name = nameInput.getText().toString().trim();
			if (name.isEmpty()) {
				nameInput.setError(getString(R.string.msg_exercisename_invalid));
				validInput = false;
			} else if (name.length() > 255) {
				nameInput
					.setError(getString(R.string.msg_exercisename_toolong));
				validInput = false;
			} else if (!name.matches("([0-9a-zA-ZÀ-ÿñÑ()\\s\\-_])+$")) {
				nameInput
					.setError(getString(R.string.msg_exercisename_invalid_char));
				validInput = false;
			} else {
				nameInput.setError(null);
			}

			// check count
			String count = measuresInput.getText().toString().trim();
			// Only 1 to 20 inclusive is accepted. "0", "21", "1.5" and an empty field all show the
			// same error. measureCount takes any parsed value, but the task is only created while
			// validInput stays true.
			if (!count.isEmpty()) {
				try {
					int numCount = Integer.parseInt(count);
					measureCount = numCount;
					if (numCount < 1 || numCount > 20) {
						measuresInput
							.setError(getString(R.string.msg_ncompases_invalid));
						validInput = false;
					} else {
						measuresInput.setError(null);
					}
				} catch (NumberFormatException e) {
					measuresInput
						.setError(getString(R.string.msg_ncompases_invalid));
					validInput = false;
				}
			} else {
				measuresInput
					.setError(getString(R.string.msg_ncompases_invalid));
				validInput = false;
			}

			// check statement
			if (isProposed) {
				String statement = statementInput.getText().toString().trim();
				if (statement.isEmpty()) {
					statementInput.setError(getString(R.string.msg_exercisestatement_invalid));
					validInput = false;
				} else if (statement.length() > 4096) {
					statementInput.setError(getString(R.string.msg_exercisestatement_toolong));
					validInput = false;
				} else {
					statementInput.setError(null);
				}
			}

			if (validInput) {
				// check the name and create the exercise file in the background

				boolean majorMode = !minorRadio.isChecked();

				// The voice value is taken by spinner position from arr_pexercise_voice_values, so
				// that array must line up with arr_pexercise_voice. Non-proposed exercises pass
				// voice -1, figuredBassEditable true and a null statement.
				if (isProposed) {
					FirebaseCrashlytics.getInstance().log("I/" + TAG + ": Creating new proposed exercise | name=" + nameInput
							.getText().toString().trim() + " | tipoCompas=" + timeSignature
							+ " | nCompases=" + measureCount);
					// If the exercise being created is a proposal.
					CreateExerciseTask createExerciseTask = new CreateExerciseTask(name,
							getResources().getIntArray(R.array.arr_pexercise_voice_values)[voiceSpinner.getSelectedItemPosition()],
							figuredBassEditableSwitch.isChecked(), timeSignature, measureCount, (int)keySpinner.getSelectedItem(), majorMode, statementInput.getText().toString(), this);
					// The duplicate-name check runs off the main thread, and the result arrives in
					// onPostExecute. This handler returns true whether or not the input was valid.
					createExerciseTask.execute();
				} else {
					FirebaseCrashlytics.getInstance().log("I/" + TAG + ": Creating new exercise | name=" + nameInput
							.getText().toString().trim() + " | tipoCompas=" + timeSignature
							+ " | nCompases=" + measureCount);
					// If the exercise being created is not a proposal.
					CreateExerciseTask createExerciseTask = new CreateExerciseTask(name, -1, true,  timeSignature, measureCount, (int)keySpinner.getSelectedItem(), majorMode, null, this);
					createExerciseTask.execute();
				}

			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Checks that the name is unused, then writes the score file and opens EditorActivity. The
	 * class is static, so it holds the activity only through the weak reference.
	 */
	public static class CreateExerciseTask extends AsyncTask<Void, Void, Boolean> {

		public String exerciseName;
		public int timeSignature;
		public int measureCount;
		public int keySignature;
		public boolean majorMode;
		// For proposed exercises:
		public int blockedVoice;
		public boolean figuredBassEditable;
		public String statement;

		public WeakReference<NewexerciseActivity> activityReference;
		public ScoreListViewModel exerciseViewModel;
		public SolutionViewModel proposedViewModel;

		// only retain a weak reference to the activity
		public CreateExerciseTask(String exerciseName,
						   int blockedVoice,
						   boolean figuredBassEditable,
						   int timeSignature,
						   int measureCount,
						   int keySignature,
						   boolean majorMode,
						   String statement,
						   NewexerciseActivity activity) {
			this.exerciseName = exerciseName;
			this.blockedVoice = blockedVoice;
			this.figuredBassEditable = figuredBassEditable;
			this.timeSignature = timeSignature;
			this.measureCount = measureCount;
			this.keySignature = keySignature;
			this.majorMode = majorMode;
			this.statement = statement;

			activityReference = new WeakReference<>(activity);
			// The ViewModels are fetched here, while the activity is certainly alive.
			// doInBackground only has the weak reference.
			exerciseViewModel = new ViewModelProvider(activity).get(ScoreListViewModel.class);
			proposedViewModel = new ViewModelProvider(activity).get(SolutionViewModel.class);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// checks if another exercise with the same name exists
			if (isProposed) {
				return (proposedViewModel.repository.dao.findByUserAndName(
						AppUtils.getUserId(proposedViewModel.repository.context), exerciseName) == null);
			}
			return (exerciseViewModel.repository.dao.findByUserAndName(
					AppUtils.getUserId(exerciseViewModel.repository.context), exerciseName) == null);
		}

		@Override
		protected void onPostExecute(Boolean validName) {
			super.onPostExecute(validName);

			NewexerciseActivity activity = activityReference.get();
			// By the time the check finishes the activity may be gone or finishing. In that case
			// nothing is created and no toast is shown.
			if (activity == null || activity.isFinishing()) return;

			if (validName) {
				// if an exercise with that name does not exist, create the new
				// exercise and open the editor activity
				
				try{
					MusicXmlBuilder builder = new MusicXmlBuilder();
					ScoreConfig config = new ScoreConfig(measureCount, timeSignature, keySignature, "coral", majorMode);
					String exerciseFilename = ExportFiles.buildUniqueName(exerciseName, isProposed,  activity.getBaseContext());
					// errorCode is -1 when no unique filename could be built. Any result other than 0 is
					// thrown into the catch below, so the editor is never opened without a written
					// file.
					int errorCode = exerciseFilename == null ? -1 : builder.exportScore(new ScoreData(config), exerciseName, exerciseFilename, 1,  activity.getBaseContext());

					if(errorCode != 0){
						throw new Exception("Error when creating the exercise file");
					}

					// Open the Editor activity with the new exercise
					Intent editorIntent = new Intent(activity,
							EditorActivity.class);
					editorIntent.putExtra(activity.getString(R.string.extra_exercise_name),
							exerciseName);
					editorIntent.putExtra(activity.getString(R.string.extra_exercise_filename),
							exerciseFilename);
					editorIntent.putExtra(activity.getString(R.string.extra_exercise_isnew),
							true);
					// Proposed exercises open in draft mode with voice, figured bass and statement
					// extras. Other exercises get only name, filename and isnew.
					if (isProposed) {
						// if the exercise is a proposal
						editorIntent.putExtra(activity.getString(R.string.extra_exercise_isproposed),
								isProposed);
						// draft mode
						editorIntent.putExtra(activity.getString(R.string.extra_exercise_isproposed_draft),
								true);
						// extra information about the proposal
						editorIntent.putExtra(activity.getString(R.string.extra_exercise_blocked_voice),
								blockedVoice);
						editorIntent.putExtra(activity.getString(R.string.extra_exercise_fbeditable),
								figuredBassEditable);
						editorIntent.putExtra(activity.getString(R.string.extra_exercise_statement),
								statement);
					}
					activity.startActivity(editorIntent);
					// Finishing means Back from the editor does not return to this form.
					activity.finish();

				}
				catch(Exception e){
					FirebaseCrashlytics.getInstance().log("E/NewExerciseAsyncTask: Error when creating the exercise file | isProposed: " + isProposed);
					FirebaseCrashlytics.getInstance().recordException( e );
					if(e.getMessage()!=null){
						Log.e("NewExerciseAsyncTask", e.getMessage());
					}
					// On failure the form stays open with its input intact, so the user can retry.
					activity.showToast(activity.getString(R.string.err_create_exercise));
				}
				
			} else {
				// show toast if the exercise name is repeated
				activity.showToast(activity.getString(R.string.msg_exercisename_exists));
			}
		}
	}

}
