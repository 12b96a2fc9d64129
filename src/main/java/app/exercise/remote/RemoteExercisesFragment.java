/*
 * Lists exercises proposed remotely and reloads them on start, on retry, on swipe-to-refresh and
 * on each ExerciseRefreshEvent. It can also download a chosen exercise into local storage.
 * loadExercises checks the network and access token through the view model's
 * ExerciseContextHolder. It then either starts ProposedIdsTask or sets an error code on a fresh
 * LiveData, and one observer per call shows the list, the empty view or an error view with a
 * toast. ExistenceCheckTask either offers to replace a local exercise with the same name or
 * downloads under a new unique name. A download records an ExerciseDraft through
 * ScoreListViewModel and closes the host activity.
 */
package app.exercise.remote;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvera.sharpmony.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.ExerciseRefreshEvent;
import app.event.ExerciseSyncFailedEvent;
import app.exercise.ProposedExerciseDownloadCallback;
import app.exercise.ProposedExerciseManager;
import app.exercise.media.ExportFiles;
import app.model.ExerciseDraft;
import app.model.ProposedExercise;
import app.net.model.ApiCallback;
import app.net.model.ProposedExercisesResult;
import app.async.ProposedIdsTask;
import app.ui.viewmodel.ExerciseContextHolder;
import app.ui.viewmodel.ProposedExercisesLoader;
import app.util.AppUtils;
import app.viewmodel.ScoreListViewModel;
import app.viewmodel.ProposedExercisesViewModel;

public class RemoteExercisesFragment extends Fragment implements RemoteExercisesAdapter.RemoteExercisesHost {

    private static final int DEFAULT_INDEX = 0;

    /**
     * Captured in onAttach and used for the adapter, toasts, dialogs and unique file names.
     */
    private Context context;
    /**
     * Last toast shown, kept so showToast can cancel it before the next one appears.
     */
    private Toast toast;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private Button retryButton;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RemoteExercisesAdapter adapter;
    /**
     * Only its repository holder is read, for the context and application that loadExercises
     * needs.
     */
    private ProposedExercisesViewModel remoteViewModel;
    /**
     * Local store of downloaded exercises: ExistenceCheckTask looks names up in it, and a finished
     * download is inserted into it.
     */
    private ScoreListViewModel localViewModel;

    public RemoteExercisesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pexercisesremote, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_pexercisesremote);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        progressBar = view.findViewById(R.id.pb_loading_indicator);
        emptyLayout = view.findViewById(R.id.empty_list);
        emptyImage = view.findViewById(R.id.img_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_retry);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard stops a second onActivityCreated on the same instance from registering twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The adapter and both view models are set up before the first load, because loadExercises
        // reads remoteViewModel and its observer writes into adapter.
        adapter = new RemoteExercisesAdapter(context, this);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        localViewModel = new ViewModelProvider(this).get(ScoreListViewModel.class);
        remoteViewModel = new ViewModelProvider(this).get(ProposedExercisesViewModel.class);
        loadExercises();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadExercises();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExercises();
            }
        });
    }

    /**
     * Delivered on the main thread because a reload touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadEvent(ExerciseRefreshEvent event) {
        loadExercises();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Starts one list request and binds its outcome to the views through an observer tied to the
     * view lifecycle, so a result arriving after the view is destroyed is dropped;
     * getViewLifecycleOwner would throw without a view.
     */
    private void loadExercises() {
        // A screen already gone has no list to fill.
        if (getView() == null) return;
        // The spinner runs until the observer either fills the list or calls setEmptyOrErrorState;
        // both paths stop it.
        swipeRefresh.setRefreshing(true);
        // A fresh LiveData per call keeps an earlier request's result from reaching this call's
        // observer.
        MutableLiveData<ProposedExercisesResult> liveData = new MutableLiveData<>();
        ExerciseContextHolder holder = remoteViewModel.repository;
        // Error code 5: no network, 2: no access token
        if (!AppUtils.isNetworkAvailable(holder.context)) {
            liveData.setValue(ProposedExercisesResult.ofCode(5));
        } else {
            String token = AppUtils.getAccessToken(holder.context);
            if (token != null) {
                // The loader is given the holder, the token and liveData; the observer below sees
                // only what is set on liveData.
                new ProposedIdsTask(holder.application, new ProposedExercisesLoader(holder, token, liveData)).execute();
            } else {
                liveData.setValue(ProposedExercisesResult.ofCode(2));
            }
        }
        // Observing after the synchronous setValue calls above still works, because LiveData hands
        // its current value to an observer once that observer is active.
        liveData.observe(getViewLifecycleOwner(), new Observer<ProposedExercisesResult>() {
            @Override
            public void onChanged(ProposedExercisesResult result) {
                String message = null;
                // State 2 marks a failed request
                if ((result != null) && (result.state == 2)){
                    message = getString(R.string.txt_pexercises_remote_error);
                    // The generic error view is drawn before the switch, so each case that returns
                    // early keeps it; code 6 alone breaks out and reaches the final call with its
                    // own text. For example, code 5 leaves the generic error text on screen and
                    // adds a no-internet toast.
                    setEmptyOrErrorState(message);
                    switch (result.code) {
                        // Authorization and token failures, codes 1 and 2, both show a toast and
                        // broadcast ExerciseSyncFailedEvent.
                        case 1:
                            showToast(getString(R.string.err_authorization));
                            postSyncFailedEvent();
                            return;
                        case 5:
                            message = getString(R.string.err_no_internet);
                            showToast(message);
                            return;
                        case 6:
                            showToast(getString(R.string.err_maintenance_mode));
                            message = getString(R.string.txt_exercises_cloud_maintenance);
                            break;
                        case 2:
                            showToast(getString(R.string.err_token_null));
                            postSyncFailedEvent();
                            return;
                        case 3:
                        case 7:
                            message = getString(R.string.err_get_pexercises);
                            showToast(message);
                            return;
                        // Codes not listed keep the generic error view and show no toast.
                        default:
                            return;
                    }
                } else {
                    List<ProposedExercise> proposals = result.proposals;
                    // A null or empty list falls through to setEmptyOrErrorState(null), which
                    // shows the plain empty view without the retry button.
                    if (proposals != null && proposals.size() != 0) {
                        adapter.exercises = result.proposals;
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        return;
                    }
                }
                setEmptyOrErrorState(message);
            }
        });
    }

    private void postSyncFailedEvent() {
        EventBus.getDefault().post(new ExerciseSyncFailedEvent());
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then requests the exercise by id with the
     * bearer token. The ApiCallback given to ProposedExerciseManager handles the outcome.
     */
    public void downloadExercise(final ProposedExercise exercise, final String localName) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.msg_pexercise_donwloading));
        dialog.setCancelable(false);
        dialog.show();

        ProposedExerciseManager manager = new ProposedExerciseManager(context, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                String message = context.getString(R.string.msg_pexercise_donwload_ok);
                showToast(message);
                // The draft ties localName to the remote id for the current user, together with
                // the name, statement and other fields copied from the proposal.
                Integer uid = AppUtils.getUserId(context);
                ExerciseDraft entry = new ExerciseDraft(uid,
                        exercise.getName(), localName, exercise.getStatement(),
                        exercise.getFbEditable(), exercise.getBlockedVoice(), exercise.getId(), null);
                localViewModel.insertScore(entry);
                // The callback may arrive after the fragment is detached, so the dialog is
                // dismissed only while the fragment is added.
                if (isAdded()) {
                    dialog.dismiss();
                }

                // Only a resumed screen refreshes the pending count and finishes its activity, so
                // a download that ends while the screen is in the background does not close the
                // activity.
                if (isResumed()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ProposedExerciseManager.refreshPendingCount(activity.getApplication());
                        activity.finish();
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                showToast(error);
                if (isAdded()) {
                    dialog.dismiss();
                }
                // Codes 2 and 1 are token and authorization failures
                if ((code == 2) ||
                        (code == 1)) {
                    postSyncFailedEvent();
                }
            }
        });

        String token = AppUtils.getAccessToken(context);
        // The request is sent only when the manager accepts the token; the response goes to
        // ProposedExerciseDownloadCallback along with the manager and localName.
        if (manager.isReadyToSync(token)) {
            AppUtils.createApiService(null, manager.context)
                    .getProposedExercise(exercise.getId(), "Bearer " + token)
                    .enqueue(new ProposedExerciseDownloadCallback(manager, localName));
        }
    }

    /**
     * Cancelling the previous toast makes the new message replace it at once instead of queuing
     * behind it.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * A non-null message shows the alert icon, that text and the retry button; null shows the
     * outline icon and the empty-list text, and hides retry. In both cases the list, progress bar
     * and refresh spinner are hidden.
     */
    private void setEmptyOrErrorState(String message) {
        if (message != null) {
            emptyImage.setImageResource(R.drawable.ic_cloud_alert);
            emptyText.setText(message);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setImageResource(R.drawable.ic_cloud_outline);
            emptyText.setText(R.string.txt_pexercises_remote_empty);
            retryButton.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Checks on a background thread whether a local exercise already has this proposal's name.
     * Back on the main thread, it either offers to replace that exercise or starts the download.
     */
    public class ExistenceCheckTask extends AsyncTask<Void, Void, ExerciseDraft> {

        private ProposedExercise exercise;

        public ExistenceCheckTask(ProposedExercise exercise) {
            this.exercise = exercise;
        }

        @Override
        protected ExerciseDraft doInBackground(Void... params) {
            return localViewModel.findScore(exercise.getName());
        }

        @Override
        protected void onPostExecute(ExerciseDraft localScore) {

            if (localScore != null) {
                // A local exercise with this name exists: ask before replacing it
                if (isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_remplace_exercise_local_title);
                    builder.setMessage(getString(R.string.dialog_remplace_exercise_local, exercise.getName()));
                    builder.setPositiveButton(R.string.action_remplace,
                            new ReplaceLocalClickListener(RemoteExercisesFragment.this, exercise, localScore.fileName));
                    builder.setNegativeButton(R.string.action_cancel, null);
                    builder.create().show();
                }
            } else if (isAdded()) {
                // No local match, so the new copy gets a unique name derived from the exercise
                // name. A screen left meanwhile downloads nothing.
                String fileName = ExportFiles.buildUniqueName(exercise.getName(),
                        true, context);
                downloadExercise(exercise, fileName);
            }
        }
    }
}
