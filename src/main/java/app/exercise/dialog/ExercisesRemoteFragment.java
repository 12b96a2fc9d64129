package app.exercise.dialog;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvera.sharpmony.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.ExerciseRefreshEvent;
import app.event.ExerciseSyncFailedEvent;
import app.exercise.media.ExportFiles;
import app.model.ExerciseDraft;
import app.model.ExerciseProposal;
import app.exercise.ExerciseTransfer;
import app.exercise.ExerciseDownloadCallback;
import app.exercise.CorrectionPdfDownloadCallback;
import app.net.model.ApiCallback;
import app.net.model.ExercisesResult;
import app.text.StringUtils;
import app.viewmodel.ScoreListViewModel;
import app.viewmodel.CloudExercisesViewModel;

/**
 * Lists the user's exercises stored remotely and acts on them. It shows status messages, downloads
 * the correction PDF, and downloads an exercise locally after asking about a name clash. The views
 * are found in onCreateView and wired in onActivityCreated, so no method that touches them may run before
 * onCreateView.
 */
public class ExercisesRemoteFragment extends Fragment
    implements RemoteExerciseAdapter.ExerciseActionListener {

  public static final String TAG = ExercisesRemoteFragment.class.getSimpleName();
  public RecyclerView recyclerView;
  public RemoteExerciseAdapter adapter;
  public SwipeRefreshLayout swipeRefresh;
  public ProgressBar progressBar;
  public LinearLayout emptyListLayout;
  public ImageView emptyImage;
  public TextView emptyText;
  public Button retryButton;
  public Context context;
  public CloudExercisesViewModel cloudViewModel;
  public ScoreListViewModel localViewModel;
  public Toast toast;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  /**
   * {@inheritDoc} Called to have the fragment instantiate its user interface view.
   *
   * @param inflater {@inheritDoc}
   * @param container {@inheritDoc}
   * @param savedInstanceState {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_exercisesremote, container, false);

    recyclerView = rootView.findViewById(R.id.recyclerview_exercisesremote);
    swipeRefresh = rootView.findViewById(R.id.swiperefresh);
    progressBar = rootView.findViewById(R.id.pb_loading_indicator);
    emptyListLayout = rootView.findViewById(R.id.cloud_empty_list);
    emptyImage = rootView.findViewById(R.id.img_empty);
    emptyText = rootView.findViewById(R.id.tv_empty);
    retryButton = rootView.findViewById(R.id.btn_retry);

    return rootView;
  }

  /**
   * Sets up the list, the view models and the reload actions, then loads the exercises.
   *
   * @param savedInstanceState saved state of the fragment
   */
  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The check allows onActivityCreated to run again without a second registration, since EventBus throws when a
    // subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    adapter = new RemoteExerciseAdapter(context, this);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(
        new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(adapter);

    cloudViewModel = new ViewModelProvider(this).get(CloudExercisesViewModel.class);
    localViewModel = new ViewModelProvider(this).get(ScoreListViewModel.class);

    // Initial load of exercises
    loadExercises();

    // Reload exercises when user press on retry button
    retryButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            loadExercises();
          }
        });

    // Reload exercises with swipe-down action
    swipeRefresh.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            loadExercises();
          }
        });
  }

  /** Stops receiving reload events. */
  @Override
  public void onDestroy() {
    // Pairs with the registration in onActivityCreated. After this, ExerciseRefreshEvent no longer triggers
    // loadExercises.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Runs on the main thread because loadExercises changes views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReloadEvent(ExerciseRefreshEvent event) {
    loadExercises();
  }

  /** Method for reuse the loading of exercises. */
  public final void loadExercises() {
    // A screen already gone has no list to fill.
    if (getView() == null) return;
    // Displays the swipe-down indicator
    swipeRefresh.setRefreshing(true);

    // Observe the remote exercises
    cloudViewModel
        .getExercises()
        .observe(
            getViewLifecycleOwner(),
            new Observer<ExercisesResult>() {
              @Override
              public void onChanged(ExercisesResult exercisesResult) {
                // State 2 is the error path; any other state goes on to the list check. The
                // generic cloud error text is set first, so each code below only adds a message,
                // except code 6.
                if (exercisesResult != null && exercisesResult.state == 2) {
                  // Show empty state
                  String errorText = context.getString(R.string.txt_exercises_cloud_error);
                  showEmptyState(ExercisesRemoteFragment.this, errorText);

                  // Codes 1 and 2 also post ExerciseSyncFailedEvent. Codes 3, 5 and 7 only show a
                  // message, and any other code keeps just the empty state.
                  switch (exercisesResult.code) {
                    case 1:
                      showMessage(getString(R.string.err_authorization));
                      postSyncFailedEvent(ExercisesRemoteFragment.this);
                      break;
                    case 2:
                      showMessage(getString(R.string.err_token_null));
                      postSyncFailedEvent(ExercisesRemoteFragment.this);
                      break;
                    case 3:
                    case 7:
                      showMessage(getString(R.string.err_get_exercises_remote));
                      break;
                    case 6:
                      // Show the user that the cloud is under maintenance
                      showMessage(getString(R.string.err_maintenance_mode));
                      // Display the empty state
                      String maintenanceText = context.getString(R.string.txt_exercises_cloud_maintenance);
                      // A second call replaces the generic error text set above with the
                      // maintenance text.
                      showEmptyState(ExercisesRemoteFragment.this, maintenanceText);
                      break;
                    case 5:
                      showMessage(getString(R.string.err_no_internet));
                      break;
                  }
                } else if (exercisesResult != null && exercisesResult.exercises != null
                    && exercisesResult.exercises.size() != 0) {

                  // Set the exercises on the adapter and refresh the list
                  adapter.exercises = exercisesResult.exercises;
                  // The list is replaced, not merged, so only the latest result is shown.
                  adapter.notifyDataSetChanged();

                  // Show the list
                  recyclerView.setVisibility(View.VISIBLE);
                  // Together with showEmptyState, this leaves exactly one of the list or the empty
                  // layout visible after a load.
                  emptyListLayout.setVisibility(View.GONE);
                  progressBar.setVisibility(View.GONE);

                  // Stop the refreshing indicator
                  swipeRefresh.setRefreshing(false);
                } else {
                  // Show empty state
                  showEmptyState(ExercisesRemoteFragment.this, null);
                }
              }
            });
  }

  /**
   * Handles a remote exercise according to its status: downloads the correction PDF or shows a
   * status message.
   *
   * @param exercise Diffusion proposal element.
   */
  public void handleExerciseStatus(ExerciseProposal exercise) {
    // Only statuses 10, 20, 1 and 0 are handled; any other status does nothing. Only 10 sends a
    // request.
    switch (exercise.getStatus()) {
      case 10:
        // Correction PDF can be downloaded
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.msg_correction_pdf_downloading));
        // The user cannot cancel it; only a dismiss() call closes it.
        dialog.setCancelable(false);
        dialog.show();
        ExerciseTransfer request =
            new ExerciseTransfer(context, new OpenPdfCallback(this, dialog));
        String token = AppUtils.getAccessToken(context);
        // If the token check fails, no request is sent.
        if (!request.isReady(token)) {
          return;
        }
        AppUtils
            .createApiService(null, request.context)
            .downloadPdf(exercise.getId(), "Bearer " + token)
            .enqueue(new CorrectionPdfDownloadCallback(request, exercise));
        break;
      case 20:
        showMessage(getString(R.string.msg_exercise_status_pending));
        break;
      case 1:
        showMessage(getString(R.string.msg_exercise_status_error_image));
        break;
      case 0:
        showMessage(getString(R.string.msg_exercise_status_error));
        break;
    }
  }

  /**
   * Checks if the exercise already exists locally and asks the user if it wants to replace the
   * local exercise.
   *
   * @param exercise Exercise to be downloaded.
   */
  public final void checkExerciseBeforeDownload(ExerciseProposal exercise) {
    // Check if exercises is from Sharpmony editor
    if (!exercise.isSharpmonyEditor()) {
      // The checks run in order and stop at the first failure. Only an editor exercise whose
      // status is neither 21 nor 1 reaches the local lookup.
      showMessage(context.getString(R.string.msg_exercise_download_notcompatible));
      return;
    }
    // Check if images are uploaded
    if (exercise.getStatus() == 21) {
      showMessage(context.getString(R.string.msg_exercise_donwload_status_pending_image));
      return;
    }
    if (exercise.getStatus() == 1) {
      showMessage(context.getString(R.string.msg_exercise_status_error_image));
      return;
    }
    // Check if the exercise already exists locally
    new CheckLocalExerciseTask(exercise).execute();
  }

  /** Looks up a local exercise with the same name before downloading the remote one. */
  public class CheckLocalExerciseTask extends AsyncTask<Void, Void, ExerciseDraft> {

    public ExerciseProposal exercise;

    public CheckLocalExerciseTask(ExerciseProposal exercise) {
      this.exercise = exercise;
    }

    @Override
    public ExerciseDraft doInBackground(Void... params) {
      // Runs off the main thread. The lookup uses the exercise name only.
      return localViewModel.findScore(exercise.getName());
    }

    @Override
    public void onPostExecute(ExerciseDraft score) {
      // A match asks before replacing. No match downloads at once under the name from
      // buildUniqueName, unless the screen is gone by then.
      if (score != null) {
        // Read from the local exercise before the prompt and passed on to
        // CloudReplaceClickListener.
        String fileName = score.fileName;
        // Ask if the user wants to replace the local exercise with the remote exercise
        if (isVisible()) {
          AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
          alert.setTitle(R.string.dialog_remplace_exercise_local_title);
          alert.setMessage(getString(R.string.dialog_remplace_exercise_local, exercise.getName()));
          alert.setPositiveButton(
              R.string.action_remplace,
              new CloudReplaceClickListener(ExercisesRemoteFragment.this, exercise, fileName));
          StringUtils.showWithNegativeButton(alert, R.string.action_cancel, null);
        }
      } else if (isAdded()) {
        String name = ExportFiles.buildUniqueName(exercise.getName(), false, context);
        downloadExercise(exercise, name);
      }
    }
  }

  /**
   * Download an exercise using the fileName provided.
   *
   * @param exercise Exercise to be downloaded.
   * @param fileName Local file name of the exercise.
   */
  public final void downloadExercise(final ExerciseProposal exercise, final String fileName) {
    final ProgressDialog dialog = new ProgressDialog(context);
    dialog.setIndeterminate(true);
    dialog.setMessage(getString(R.string.msg_exercise_donwloading));
    dialog.setCancelable(false);
    dialog.show();
    ExerciseTransfer request =
        new ExerciseTransfer(
            context,
            new ApiCallback() {
              @Override
              public void onSuccess(Object result) {
                showToast(
                    ExercisesRemoteFragment.this,
                    context.getString(R.string.msg_exercise_donwload_ok));
                // The draft pairs the remote exercise's fields with the same fileName that
                // ExerciseDownloadCallback receives.
                localViewModel.insertScore(
                    new ExerciseDraft(
                        AppUtils.getUserId(context),
                        exercise.getName(),
                        fileName,
                        exercise.getStatement(),
                        exercise.getFbEditable(),
                        exercise.getBlockedVoice(),
                        exercise.getProposedId(),
                        exercise.getId()));
                // The toast above checks isVisible() on its own; the dismiss needs its own check.
                if (isVisible()) {
                  dialog.dismiss();
                }
              }

              @Override
              public void onError(int errorCode, String msg) {
                showToast(ExercisesRemoteFragment.this, msg);
                if (isVisible()) {
                  dialog.dismiss();
                }
                // Codes 1 and 2 post ExerciseSyncFailedEvent, as in loadExercises.
                if (errorCode == 2 || errorCode == 1) {
                  postSyncFailedEvent(ExercisesRemoteFragment.this);
                }
              }
            });
    String token = AppUtils.getAccessToken(context);
    if (request.isReady(token)) {
      AppUtils
          .createApiService(null, request.context)
          .getExercise(exercise.getId(), "Bearer " + token)
          .enqueue(new ExerciseDownloadCallback(request, fileName));
    }
  }

  /** Posts an event after an authorization or token error. */
  public static void postSyncFailedEvent(ExercisesRemoteFragment caller) {
    // Every call posts the same event. This fragment itself listens only for ExerciseRefreshEvent.
    EventBus.getDefault().post(new ExerciseSyncFailedEvent());
  }

  public final void showMessage(String message) {
    // Nothing is shown unless isVisible() holds. The previous toast is cancelled so a new message replaces
    // it instead of queueing behind it.
    if (!isVisible()) {
      return;
    }
    int duration = Toast.LENGTH_LONG;
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(getActivity(), message, duration);
    toast.show();
  }

  /**
   * Show a toast msg safely and cancel the previous one.
   *
   * @param caller from where is called, normally "this";
   * @param message what it has to be shown;
   */
  public static void showToast(ExercisesRemoteFragment caller, String message) {
    // Static form of showMessage for the callbacks, with LENGTH_SHORT instead of LENGTH_LONG. Both
    // share the toast field, so either one replaces the other's toast.
    if (!caller.isVisible()) {
      return;
    }
    int duration = Toast.LENGTH_SHORT;
    if (caller.toast != null) {
      caller.toast.cancel();
    }
    caller.toast = Toast.makeText(caller.getActivity(), message, duration);
    caller.toast.show();
  }

  /**
   * Show the empty state layout
   *
   * @param caller from where is called, normally "this";
   * @param errorMessage The error message to be displayed
   */
  public static void showEmptyState(ExercisesRemoteFragment caller, String errorMessage) {
    // A non-null message means an error: alert icon, the given text and a retry button. Null means
    // an empty list: outline icon, the fixed empty text and no retry.
    if (errorMessage != null) {
      caller.emptyImage.setImageResource(R.drawable.ic_cloud_alert);
      caller.emptyText.setText(errorMessage);
      caller.retryButton.setVisibility(View.VISIBLE);
    } else {
      caller.emptyImage.setImageResource(R.drawable.ic_cloud_outline);
      caller.emptyText.setText(R.string.txt_exercises_cloud_empty);
      caller.retryButton.setVisibility(View.GONE);
    }
    caller.recyclerView.setVisibility(View.GONE);
    caller.emptyListLayout.setVisibility(View.VISIBLE);

    // Both indicators stop, so neither outcome leaves a spinner running.
    caller.progressBar.setVisibility(View.GONE);
    caller.swipeRefresh.setRefreshing(false);
  }
}
