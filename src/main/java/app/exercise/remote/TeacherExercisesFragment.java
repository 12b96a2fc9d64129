/*
 * Lists the exercises a teacher has proposed and reloads them on start, on retry, on
 * swipe-to-refresh and on each ExerciseRefreshEvent. loadExercises checks the network and access
 * token through the view model's ExerciseContextHolder. It then calls the proposed-exercises
 * endpoint with ProposedExercisesCallback or sets an error code directly. One observer per call
 * shows the list, the empty view or an error view with a toast. The adapter's row and option
 * listeners reach back into this fragment for its context and dialogs. Token and authorization
 * failures are broadcast as ExerciseSyncFailedEvent.
 */
package app.exercise.remote;

import android.content.Context;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.ExerciseRefreshEvent;
import app.event.ExerciseSyncFailedEvent;
import app.model.ProposedExercise;
import app.net.model.ProposedExercisesResult;
import app.ui.viewmodel.ExerciseContextHolder;
import app.ui.viewmodel.ProposedExercisesCallback;
import app.util.AppUtils;
import app.viewmodel.ProposedExercisesViewModel;

import com.lorvera.sharpmony.R;

public class TeacherExercisesFragment extends Fragment implements TeacherExerciseAdapter.ItemActionListener {

    private static final int DEFAULT_INDEX = 0;

    /**
     * Public so the adapter, the click listeners and RemoteDeleteResultCallback can reach it.
     */
    public Context context;
    private Toast toast;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private Button retryButton;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private TeacherExerciseAdapter adapter;
    /**
     * Only its repository holder is read, for the context passed to the network and token helpers.
     */
    private ProposedExercisesViewModel remoteViewModel;

    public TeacherExercisesFragment() {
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
        // The guard avoids a second registration, which EventBus rejects, if onActivityCreated
        // runs again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This fragment is the adapter's listener; the adapter and OptionsClickListener cast it
        // back to TeacherExercisesFragment.
        adapter = new TeacherExerciseAdapter(context, this);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Created before the first load because loadExercises reads its repository.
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
     * Main-thread delivery is needed because a reload touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadEvent(ExerciseRefreshEvent event) {
        loadExercises();
    }

    @Override
    public void onDestroy() {
        // Unregistering happens only here, so events can still reach a fragment whose view is
        // gone; loadExercises then returns early on its getView check.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Public so RemoteDeleteResultCallback can reload after a delete. Each call uses a fresh LiveData, so an
     * older request's result reaches only its own observer.
     */
    public final void loadExercises() {
        // A screen already gone has no list to fill.
        if (getView() == null) return;
        // getViewLifecycleOwner below would throw without a view, hence the early return above;
        // the spinner runs until the observer ends it.
        swipeRefresh.setRefreshing(true);
        MutableLiveData<ProposedExercisesResult> liveData = new MutableLiveData<>();
        ExerciseContextHolder holder = remoteViewModel.repository;
        // Error code 5: no network, 2: no access token
        if (!AppUtils.isNetworkAvailable(holder.context)) {
            liveData.setValue(ProposedExercisesResult.ofCode(5));
        } else {
            String token = AppUtils.getAccessToken(holder.context);
            if (token != null) {
                // The Authorization header uses the standard "Bearer <token>" form, and
                // ProposedExercisesCallback receives the holder and liveData.
                AppUtils.createApiService(null, holder.context)
                        .getProposedExercises("Bearer " + token)
                        .enqueue(new ProposedExercisesCallback(holder, liveData));
            } else {
                liveData.setValue(ProposedExercisesResult.ofCode(2));
            }
        }
        // LiveData hands an already set value to a newly active observer, so the error codes set
        // synchronously above still arrive.
        liveData.observe(getViewLifecycleOwner(), new Observer<ProposedExercisesResult>() {
            @Override
            public void onChanged(ProposedExercisesResult result) {
                String message = null;
                // State 2 marks a failed request
                if ((result != null) && (result.state == 2)){
                    message = getString(R.string.txt_pexercises_remote_error);
                    // The generic error view is drawn before the switch, so each early return
                    // keeps it; code 6 alone breaks out and redraws the view with its own text at
                    // the end.
                    setEmptyOrErrorState(message);
                    switch (result.code) {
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
                    // Null or empty proposals fall through to setEmptyOrErrorState(null): outline
                    // icon, empty-list text, retry hidden.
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

    /**
     * Posts ExerciseSyncFailedEvent for other subscribers; loadExercises posts it for codes 1 and
     * 2.
     */
    public void postSyncFailedEvent() {
        EventBus.getDefault().post(new ExerciseSyncFailedEvent());
    }

    /**
     * Cancels the previous toast so a new message replaces it instead of waiting behind it.
     */
    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * A message selects the alert icon, that text and the retry button, while null selects the
     * plain empty state. Both hide the list and stop the progress bar and refresh spinner.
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
}
