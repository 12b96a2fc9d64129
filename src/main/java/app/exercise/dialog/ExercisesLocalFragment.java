/*
 * Lists the local exercise drafts and uploads them. Draft rows come from a ScoreListViewModel,
 * whose LiveData feeds the ExerciseAdapter and switches between the list and an empty view. An
 * upload first searches the server by exercise name. A 404 leads straight to startUpload, and a
 * match leads to a replace dialog that carries the remote id on. startUpload hands the file to
 * ExerciseTransfer and deletes the draft row and its files on success. The static uploadInProgress
 * flag is shared by every instance, and ExerciseNameCheckTask checks a rename against the other
 * drafts before applying it.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exercise.viewmodel.ExerciseDraftRepository;
import app.event.ExerciseRefreshEvent;
import app.event.ExerciseStatusEvent;
import app.event.ExerciseSyncFailedEvent;
import app.exercise.ExerciseTransfer;
import app.exercise.media.ExportFiles;
import app.exercise.media.ScoreRenamer;
import app.model.ExerciseDraft;
import app.model.ExerciseProposal;
import app.net.model.ApiCallback;
import app.util.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.text.StringUtils;
import app.viewmodel.ScoreListViewModel;

import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExercisesLocalFragment extends Fragment
        implements ExerciseAdapter.ExerciseHost {

    public static final String logTag = ExercisesLocalFragment.class.getSimpleName();

    /**
     * Shared by every instance of this fragment. A startUpload call made while it is true returns
     * without uploading, and both upload callbacks reset it to false.
     */
    public static final AtomicBoolean uploadInProgress = new AtomicBoolean(false);

    public Context context;

    /**
     * The view model of the local exercises
     */
    public ScoreListViewModel viewModel;

    /**
     * Recycler view to show the local list of exercises
     */
    public RecyclerView recyclerView;

    /**
     * The exercises list adapter
     */
    public ExerciseAdapter adapter;

    /**
     * Toast to show messages
     */
    public Toast toast;

    /**
     * The background layout to show when we don't have local exercises
     */
    public LinearLayout emptyView;

    /**
     * If the user is logged in or not
     */
    public Boolean userLogged;

    /**
     * Relies on onAttach and onCreateView having run first, since it uses context, recyclerView,
     * emptyView and userLogged set there. The adapter is given userLogged from the fragment
     * arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ExerciseAdapter(context, this, userLogged);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        /*
        Create new or get already attached
        ViewModel, scoped to this Fragment
         */
        viewModel = new ViewModelProvider(this).get(ScoreListViewModel.class);

        /*
        Observe the local exercises
         */
        viewModel.scores.observe(getViewLifecycleOwner(),
                new Observer<List<ExerciseDraft>>() {
                    // The observer is bound to the view lifecycle, so it stops with the view and
                    // is registered again for a new one. A null or empty list hides the
                    // RecyclerView and shows emptyView; any other list does the reverse.
                    @Override
                    public void onChanged(@Nullable final List<ExerciseDraft> scores) {
                        // Update the cached copy of the scores in the adapter.
                        adapter.exercises = scores;
                        // The whole list reference is replaced, so all rows are redrawn.
                        adapter.notifyDataSetChanged();
                        if (scores == null || scores.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Does nothing once the fragment is detached. Any earlier toast is cancelled first, so a new
     * message replaces the old one instead of queueing behind it.
     */
    public void showShortToast(String message) {
        if (isAdded()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Works like showShortToast with the long duration. Both share the toast field, so either one
     * cancels the other's message.
     */
    public void showLongToast(String message) {
        if (isAdded()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exerciseslocal, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_exerciseslocal);
        emptyView = view.findViewById(R.id.local_empty_list);
        Bundle extras = this.getArguments();
        // Missing arguments and a missing key both end as false, since Bundle.getBoolean defaults
        // to false.
        if (extras != null) {
            userLogged = extras.getBoolean("userLogged");
        } else {
            userLogged = false;
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use, including network callbacks that arrive after the view was created.
        this.context = context;
    }

    /**
     * withEditor is only passed on, either to startUpload on a 404 or to the replace dialog. It
     * later decides whether proposedId is sent. The method returns early with a toast when there
     * is no network or no stored access token. Otherwise a non-cancelable progress dialog stays up
     * until the name lookup answers.
     */
    public void uploadExercise(final ExerciseDraft exercise, final boolean withEditor) {

        if (!AppUtils.isNetworkAvailable(context)) {
            showShortToast(context.getString(R.string.err_no_internet));
            return;
        }

        String token = AppUtils.getAccessToken(context);
        if (token != null) {

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.msg_exercise_uploading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Check if a file with the same statement already exists on the web server
            Call<ExerciseProposal> call = AppUtils.createApiService(null, context)
                    .findExercise(exercise.name, "Bearer " + token);
            // The next step depends on the HTTP result. A 2xx with a body means a remote exercise
            // with this name exists, 404 means none does, 401 is an authorization failure, and any
            // other code gets the generic error toast.
            call.enqueue(new Callback<ExerciseProposal>() {
                @Override
                public void onResponse(Call<ExerciseProposal> call, Response<ExerciseProposal> response) {
                    // The lookup dialog closes first, before any follow-up dialog, toast or second
                    // progress dialog appears.
                    if (ExercisesLocalFragment.this.isAdded()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful()) {
                        ExerciseProposal remote = response.body();
                        // A 2xx reply without a body is reported as an upload error.
                        if (remote == null) {
                            showShortToast(context.getString(R.string.err_upload_exercise));
                        } else if (remote.getStatus().equals(20)) {
                            showShortToast(context.getString(R.string.msg_exercise_upload_status_pending));
                        } else {
                            // Show dialog to replace exercise
                            showDialogReplaceRemote(exercise, remote.getId(), withEditor);
                        }
                    } else {

                        int code = response.code();
                        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                            // Nobody is left to upload for once the screen is gone.
                            if (!isAdded()) return;
                            // The id is null because nothing with this name exists remotely.
                            // startUpload shows its own progress dialog.
                            startUpload(exercise, null, withEditor);
                        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            showLongToast(context.getString(R.string.err_authorization));
                        } else {
                            showShortToast(context.getString(R.string.err_upload_exercise));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExerciseProposal> call, Throwable t) {
                    if (ExercisesLocalFragment.this.isAdded()) {
                        progressDialog.dismiss();
                    }
                    // The failure is logged through StringUtils with the Crashlytics instance and
                    // an "E/" prefix. It is then reported with the same generic toast as the other
                    // failures.
                    final FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();
                    StringBuilder sb = StringUtils.newBuilder("E/");
                    StringUtils.appendErrorLog(sb, logTag, ": Error when uploading the exercise (Search for matching file name)", log, t);
                    showShortToast(context.getString(R.string.err_upload_exercise));
                }
            });
        } else {
            // Without a token there is no lookup and no progress dialog, only the authorization
            // message.
            showLongToast(context.getString(R.string.err_authorization));
        }
    }

    /**
     * id is the remote exercise to replace, or null for a new one. Unlike uploadExercise, this
     * method does not check the network or the token. Above, it is reached from the 404 branch
     * with a null id.
     */
    public void startUpload(final ExerciseDraft exercise, final Integer id, final boolean withEditor) {

        if (uploadInProgress.get()) {
            return;
        } else {
            uploadInProgress.set(true);
        }

        // The dialog is created only after the flag is set, so a call that returns early never
        // shows one.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.msg_exercise_uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Upload
        ExerciseTransfer transfer = new ExerciseTransfer(context, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // On success the draft row is deleted through the view model first. Then the local file
                // and backup for exercise.fileName are deleted.
                viewModel.deleteScore(exercise);
                ExportFiles.deleteFile(exercise.fileName, context);
                ExportFiles.deleteBackup(exercise.fileName, context);
                showShortToast(context.getString(R.string.msg_exercise_upload_ok));
                // Posted on the default EventBus: first a status event with value 1, then a
                // refresh event.
                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new ExerciseStatusEvent(1));
                eventBus.post(new ExerciseRefreshEvent());
                if (ExercisesLocalFragment.this.isAdded()) {
                    progressDialog.dismiss();
                }
                // Reset last, after the dialog is dismissed. If it were skipped, every later
                // startUpload call would return at once.
                uploadInProgress.set(false);
            }

            // Mirrors ExerciseUploadCallback.onError with a toast, a dismiss, and a sync-failed
            // event for error types 1 and 2. It also clears uploadInProgress so another upload can
            // start.
            @Override
            public void onError(int errorType, String message) {
                showShortToast(message);
                if (ExercisesLocalFragment.this.isAdded()) {
                    progressDialog.dismiss();
                }
                uploadInProgress.set(false);
                if (errorType == 2 || errorType == 1) {
                    EventBus.getDefault().post(new ExerciseSyncFailedEvent());
                }
            }
        });
        // The draft's proposedId is sent only with withEditor; otherwise null goes in its place.
        // For example, withEditor false and id 42 upload the name and file with a null proposedId
        // against remote id 42.
        if (withEditor) {
            transfer.uploadExercise(exercise.name, exercise.fileName,
                    exercise.proposedId, id);
        } else {
            transfer.uploadExercise(exercise.name, exercise.fileName, null, id);
        }
    }

    /**
     * The positive button carries the remote id and withEditor into an UploadExerciseListener, and
     * cancel just closes the dialog. Nothing is shown when the fragment is detached, for example
     * when the lookup answers after the user has left.
     */
    private void showDialogReplaceRemote(final ExerciseDraft exercise,
                                         final Integer id, final boolean withEditor) {

        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_remplace_exercise_remote_title);
            builder.setMessage(getString(R.string.dialog_remplace_exercise_remote));
            builder.setPositiveButton(R.string.action_update,
                    new UploadExerciseListener(ExercisesLocalFragment.this,
                            exercise, id, withEditor));
            builder.setNegativeButton(R.string.action_cancel, null);
            AlertDialog replaceDialog = builder.create();
            replaceDialog.show();
        }
    }

    /**
     * Checks a new draft name off the main thread and applies it if no other draft uses it. It is
     * built with the draft, the candidate name and the rename dialog, whose input field receives
     * the error.
     */
    public class ExerciseNameCheckTask extends AsyncTask<Void, Void, Integer> {

        public AlertDialog dialog;

        public ExerciseDraft exercise;

        public String name;

        public ExerciseNameCheckTask(ExerciseDraft exercise, String name,
                                     AlertDialog dialog) {
            super();
            this.exercise = exercise;
            this.name = name;
            this.dialog = dialog;
        }

        @Override
        protected Integer doInBackground(final Void... params) {
            // Returns the id of a draft that already has this name, or null when none does.
            ExerciseDraft existing = viewModel.findScore(name);
            if (existing == null) {
                return null;
            } else {
                return existing.id;
            }
        }

        @Override
        protected void onPostExecute(final Integer id) {
            // For draft 5, a match with id 7 marks the input with an error and keeps the dialog
            // open. A match with id 5, the draft's own name, closes the dialog without saving. No
            // match at all renames the draft.
            boolean dismissDialog;
            if (id != null) {
                if (!id.equals(exercise.id)) {
                    if (dialog != null && dialog.isShowing()) {
                        EditText input = dialog.findViewById(R.id.input);
                        input.setError(context.getString(R.string.msg_exercisename_exists));
                    }
                    dismissDialog = false;
                } else {
                    dismissDialog = true;
                }
            } else {
                // The name is free. The statement is updated in memory, the row is updated
                // asynchronously, and the files under exercise.fileName are renamed.
                exercise.name = name;
                new ExerciseDraftRepository.UpdateExerciseTask(viewModel.repository.dao).execute(exercise);
                dismissDialog = true;
                // Called right after the update task is started, without waiting for it to finish.
                ScoreRenamer.renameExercise(exercise.fileName, name, context);
            }
            // Dismissed only while the fragment is attached and the dialog is still showing.
            if (dismissDialog && isAdded()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

}
