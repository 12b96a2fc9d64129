/*
 * Shows the remote ProposedExercise list in a RecyclerView, one row per exercise with its name, a
 * notebook icon and a download button. The download button goes straight to DownloadClickListener.
 * A tap on the row first asks for confirmation, and accepting hands the exercise to
 * RemoteDownloadClickListener. The host assigns exercises directly, and the adapter reports zero
 * items while it is null. Both paths cast listener to RemoteExercisesFragment, so that fragment
 * must be the host.
 */
package app.exercise.remote;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ProposedExercise;

import com.lorvera.sharpmony.R;

import java.util.List;

/**
 * Adapter for remote exercises. It is a {@link RecyclerView.Adapter}
 * that adapts the exercises to {@link RecyclerView.ViewHolder}
 */
public class RemoteExercisesAdapter extends RecyclerView.Adapter<RemoteExercisesAdapter.RemoteExerciseViewHolder> {

    /**
     * Marker interface with no methods. Click handling casts it to RemoteExercisesFragment.
     */
    public interface RemoteExercisesHost {
    }

    public final RemoteExercisesHost listener;

    public Context context;
    public final LayoutInflater inflater;
    /**
     * Null until the host assigns it; the host must also notify the adapter of the change.
     */
    public List<ProposedExercise> exercises;

    public RemoteExercisesAdapter(Context context, RemoteExercisesHost listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public RemoteExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainView = inflater.inflate(R.layout.item_pexercise_remote_student, parent, false);
        return new RemoteExerciseViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteExerciseViewHolder holder, int position) {
        if (exercises != null) {
            ProposedExercise current = exercises.get(position);
            String exerciseName = current.getName();

            // The last of the two spaces is replaced by the icon. For the name "Triads", the label
            // has length 8 and the span covers index 7 to 8, leaving one visible space.
            String exerciseLabel = exerciseName + "  ";
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_notebook_outline);
            SpannableString spannable = new SpannableString(exerciseLabel);
            spannable.setSpan(imageSpan, exerciseLabel.length() - 1, exerciseLabel.length(), 0);
            holder.name.setText(spannable);

            // This button skips the confirmation dialog that a row tap shows. A new listener is
            // attached on each bind because holders are reused across positions.
            holder.downloadButton.setOnClickListener(new DownloadClickListener(this, current));
        }
    }

    // AdapterView Count method
    @Override
    public int getItemCount() {
        if (exercises != null) {
            return exercises.size();
        } else {
            return 0;
        }
    }

    public class RemoteExerciseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final TextView name;
        public final ImageButton downloadButton;

        private RemoteExerciseViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            downloadButton = itemView.findViewById(R.id.btn_download);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The exercise is looked up at the holder's position when tapped, so it follows the
            // list as it is now.
            ProposedExercise exercise = exercises.get(getAdapterPosition());
            RemoteExercisesFragment fragment = (RemoteExercisesFragment) listener;
            // Ask for confirmation before downloading the exercise
            if (fragment.isAdded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.dialog_download_pexercise_title);
                builder.setMessage(fragment.getString(R.string.dialog_download_pexercise));
                // Confirming hands the exercise to RemoteDownloadClickListener; cancel just
                // closes the dialog.
                builder.setPositiveButton(R.string.action_donwload,
                        new RemoteDownloadClickListener(fragment, exercise));
                // Cancel has no listener, so it only closes the dialog.
                builder.setNegativeButton(R.string.action_cancel, null);
                builder.create().show();
            }
        }
    }

}
