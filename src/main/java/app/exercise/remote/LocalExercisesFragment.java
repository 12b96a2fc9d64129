package app.exercise.remote;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exercise.viewmodel.SolutionRepository;
import app.exercise.media.ScoreRenamer;
import app.model.Solution;
import app.viewmodel.SolutionViewModel;

import com.lorvera.sharpmony.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows the proposed exercises saved on the device. The list is observed from the repository and
 * pushed to the adapter on every change, switching to the empty message when there are none.
 */
public class LocalExercisesFragment extends Fragment implements LocalExercisesAdapter.ExerciseActionListener {

    public static final String TAG = LocalExercisesFragment.class.getSimpleName();

    /**
     * Whether a proposed exercise is being uploaded.
     */
    public static final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Set in onAttach, which runs before onActivityCreated uses it for the adapter and list setup.
     */
    public Context context;

    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    // Adapter for the RecyclerView to show the list of exercises
    public LocalExercisesAdapter adapter;
    // Exercise view model
    public SolutionViewModel viewModel;

    /**
     * Only the latest toast is kept, so a new message cancels the previous one instead of queueing
     * behind it.
     */
    public Toast toast = null;

    @Override // Android fragment life cycle
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so recyclerView and emptyLayout are already bound.
        super.onActivityCreated(savedInstanceState);

        // Recycler view configuration
        adapter = new LocalExercisesAdapter(context, this);
        // Adapter updates do not change the RecyclerView's own size, which lets it skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(SolutionViewModel.class);
        // Observing with the view lifecycle owner stops updates when the view is destroyed, so a
        // recreated view gets a fresh observer.
        SolutionRepository repository = viewModel.repository;
        // Observe the list of exercises
        repository.dao.findAllByUser(AppUtils.getUserId(repository.context))
                .observe(getViewLifecycleOwner(), new Observer<List<Solution>>() {
            @Override
            public void onChanged(List<Solution> exercises) {
                // Update the cached copy of the exercises in the adapter
                adapter.exercises = exercises;
                // The whole list is replaced, so every visible row is rebound.
                adapter.notifyDataSetChanged();

                // Make the no exercises message visible if needed
                if (exercises == null || exercises.size() == 0) {
                    // A null or empty list hides the RecyclerView and shows the empty message.
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Show a toast with the specified text and a short duration.
     */
    public final void showShortToast(String text) {
        // Nothing is shown while detached, since there is no activity to show the toast in.
        if (isAdded()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Show a toast with the specified text and a long duration.
     */
    public final void showLongToast(String text) {
        if (isAdded()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override // Android Lifecycle
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override // Android fragment life cycle
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pexerciseslocal, container, false);
        recyclerView = v.findViewById(R.id.recyclerview_pexerciseslocal);
        emptyLayout = v.findViewById(R.id.local_empty_list);
        TextView emptyMessage = v.findViewById(R.id.tv_empty);
        emptyMessage.setText(R.string.txt_pexercises_teacher_local_empty);
        return v;
    }

    /**
     * Instance of a rename exercise task that is executed asynchronously.
     */
    public class RenameExerciseTask extends AsyncTask<Void, Void, Integer> {
        public Solution exercise;
        public String newName;
        public AlertDialog dialog;

        public RenameExerciseTask(Solution exercise, String newName, AlertDialog dialog) {
            this.exercise = exercise;
            this.newName = newName;
            this.dialog = dialog;
        }

        /**
         * Runs off the main thread. It looks up an exercise already using newName and returns its
         * id, or null when the name is free.
         */
        @Override
        public Integer doInBackground(Void... voids) {
            SolutionRepository repository = viewModel.repository;
            Solution exerciseByName = repository.dao.findByUserAndName(
                    AppUtils.getUserId(repository.context), newName);
            return exerciseByName == null ? null : exerciseByName.id;
        }

        @Override
        public void onPostExecute(Integer result) {
            boolean closeDialog;
            if (result != null) {
                // An exercise with the same name exists. If it is the same exercise, it should be
                // renamed. Otherwise, the dialog box should not be closed and show an error.
                if (result.equals(exercise.id)) {
                    // The only match is this exercise itself, so the dialog closes without any
                    // change being stored.
                    closeDialog = true;
                } else {
                    closeDialog = false;

                    // Show an error and do not close the dialog
                    if (dialog != null && dialog.isShowing()) {
                        EditText inputView = dialog.findViewById(R.id.input);
                        inputView.setError(context.getString(R.string.msg_exercisename_exists));
                    }
                }
            } else {
                // The name supplied by the user is unique. The exercise should be renamed
                closeDialog = true;
                exercise.name = newName;
                viewModel.updateSolution(exercise);
                // The stored files are keyed by exercise.fileName, which is left unchanged; the new
                // title is passed separately.
                ScoreRenamer.renameExercise(exercise.fileName, newName, context);
            }

            // Close the dialog
            if (closeDialog && isAdded()) {
                // The task can finish after the fragment detaches or the dialog closes, so dismiss
                // only when both are still present.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
