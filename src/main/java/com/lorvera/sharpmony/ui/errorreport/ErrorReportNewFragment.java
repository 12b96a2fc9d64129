/*
 * Shows a form for picking an exercise and describing an error, and sends it as an error report
 * from the options menu's send action. On view creation the spinner is filled from the exercises
 * field if that is set. Otherwise the form is hidden behind a progress bar while ExerciseObserver
 * watches CloudExercisesViewModel's exercise list, and showForm undoes that hidden state. Sending
 * first validates the description and shows a progress dialog. An offline or missing-token case is
 * then reported straight to ReportSendCallback; otherwise the request is queued with
 * ErrorReportSendCallback. While the static isSending flag is true, send presses do nothing past
 * validation.
 */
package com.lorvera.sharpmony.ui.errorreport;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;

import app.exercise.ErrorReporter;
import app.exercise.ErrorReportSendCallback;
import app.model.ExerciseDescription;
import app.model.ExerciseProposal;
import app.errorreport.ExerciseObserver;
import app.errorreport.ExerciseSpinnerAdapter;
import app.errorreport.ReportListClickListener;
import app.errorreport.ReportSendCallback;
import app.viewmodel.CloudExercisesViewModel;
import com.lorvera.sharpmony.R;

import java.util.List;

/**
 * A Fragment with a form for sending a new error report.
 */
public class ErrorReportNewFragment extends Fragment {

    /**
     * Static, so one flag is shared by every instance of this fragment and outlives any single
     * view; this class only ever sets it to true.
     */
    public static boolean isSending = false;

    public Context context;
    public NavController navController;
    public EditText descriptionField;
    public Button listButton;
    public Spinner exerciseSpinner;
    public ProgressBar progressBar;
    public View formView;

    public CloudExercisesViewModel viewModel;
    /**
     * When non-null at view creation, the spinner uses it directly and no fetch starts.
     */
    public List<ExerciseProposal> exercises;

    public Toast toast;

    /**
     * getActivity() can be null, so the finish call is guarded.
     */
    public static void finishActivity(ErrorReportNewFragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    /**
     * Reverses the loading state set in onCreateView: the form is shown and the progress bar hidden.
     */
    public static void showForm(ErrorReportNewFragment fragment) {
        fragment.formView.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_errorreport_new, container, false);

        formView = rootView.findViewById(R.id.form_errorreport);
        exerciseSpinner = rootView.findViewById(R.id.spn_exercises);
        descriptionField = rootView.findViewById(R.id.edt_description);
        listButton = rootView.findViewById(R.id.btn_errorreport_list);
        progressBar = rootView.findViewById(R.id.pb_loading_indicator);
        viewModel = new ViewModelProvider(this).get(CloudExercisesViewModel.class);
        navController = NavHostFragment.findNavController(this);

        // Click handling for the list button is given to ReportListClickListener, which receives
        // this fragment.
        listButton.setOnClickListener(new ReportListClickListener(this));

        if (exercises != null) {
            ExerciseSpinnerAdapter spinnerAdapter = new ExerciseSpinnerAdapter(context, exercises);
            exerciseSpinner.setAdapter(spinnerAdapter);
        } else {
            formView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The form stays hidden and the progress bar visible until showForm reverses both.
            viewModel.getExercises().observe(getViewLifecycleOwner(), new ExerciseObserver(this));
        }

        // Enables the options menu
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_send:

                // Three outcomes: 1 to 4096 characters is valid and clears any error; empty and
                // too long each set their own message. For example, a 5000-character text gets the
                // too-long message and nothing is sent.
                boolean isValid = false;

                String description = descriptionField.getText().toString();
                if (!description.isEmpty() && description.length() <= 4096) {
                    descriptionField.setError(null);
                    isValid = true;
                } else if (description.isEmpty()) {
                    descriptionField.setError(getString(R.string.msg_errorreport_description_invalid));
                } else {
                    descriptionField.setError(getString(R.string.msg_errorreport_description_toolong));
                }
                // A valid description is not enough: while isSending is true the press still
                // returns true but sends nothing.
                if (isValid && !isSending) {
                    // Indeterminate dialog shown while sending; this same instance is handed to
                    // ReportSendCallback.
                    ProgressDialog progress = new ProgressDialog(context);
                    progress.setIndeterminate(true);
                    progress.setMessage(getString(R.string.msg_errorreport_sending));
                    progress.show();

                    ReportSendCallback sendCallback = new ReportSendCallback(this, progress);
                    ErrorReporter errorReporter = new ErrorReporter(context, sendCallback);
                    // Set before the checks below, so it is already true when the offline or
                    // no-token branch reports an error without sending.
                    isSending = true;
                    // The spinner's selected item is cast to Integer and used as the exercise id;
                    // the description is read from the field again rather than reused from the
                    // validated string.
                    ExerciseDescription report = new ExerciseDescription((Integer)exerciseSpinner.getSelectedItem(), descriptionField.getText().toString());
                    boolean canSend = false;
                    // The token is read first, but connectivity is tested first, so an offline
                    // device gets code 5 even when the token is also missing.
                    String token = AppUtils.getAccessToken(errorReporter.context);
                    if (!AppUtils.isNetworkAvailable(errorReporter.context)) {
                        // Errors go to the callback synchronously, using the same codes the list
                        // screens use: 5 when offline and 2 when there is no token.
                        sendCallback.onError(5, errorReporter.context.getString(R.string.err_no_internet));
                        Log.i(ErrorReporter.TAG, "Offline, exiting...");
                    } else if (token == null) {
                        sendCallback.onError(2, errorReporter.context.getString(R.string.err_token_null));
                    } else {
                        canSend = true;
                    }
                    if (canSend) {
                        // A new ExerciseDescription is built from the report's id and description,
                        // and the token goes in as a Bearer value.
                        AppUtils.createApiService(null, errorReporter.context)
                                .reportError(new ExerciseDescription(report.getExerciseId(), report.getDescription()), "Bearer " + token)
                                .enqueue(new ErrorReportSendCallback(errorReporter));
                    }
                }
                // The send item always counts as handled, whether or not anything was sent; any
                // other item returns false so the system can pass it on.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the send action, and is called only because onCreateView enabled the options menu.
        inflater.inflate(R.menu.menu_errorreport, menu);
    }

    /**
     * Short toast that replaces the previous one. Unlike the list screens' helper, it has no isVisible()
     * check.
     */
    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        // Uses the context stored in onAttach, not getActivity(), and a short duration.
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onAttach(Context context) {
        // Stored for the spinner adapter, the progress dialog and ErrorReporter, all of which are
        // built after attach.
        super.onAttach(context);
        this.context = context;
    }
}
