/*
 * Binds the user's local Solution rows into a RecyclerView. Each row shows the exercise name
 * followed by a notebook icon, with an upload button and an options button, and a tap on the row
 * opens the exercise in EditorActivity. The host assigns the list straight to exercises and must
 * notify the adapter itself; while the list is null the adapter reports zero items. Row taps and
 * the options menu cast listener to LocalExercisesFragment, so that fragment is the host this code
 * works with.
 */
package app.exercise.remote;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Solution;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;

import java.util.List;

public class LocalExercisesAdapter extends RecyclerView.Adapter<LocalExercisesAdapter.ExerciseViewHolder> {

    /**
     * Marker interface with no methods. Code that needs the host casts it to the concrete
     * fragment.
     */
    public interface ExerciseActionListener {
    }

    public Context context;
    public final LayoutInflater inflater;
    public final ExerciseActionListener listener;

    /**
     * Null until the host first assigns it, and replaced wholesale on each update.
     */
    public List<Solution> exercises;

    public LocalExercisesAdapter(Context context, ExerciseActionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainView = inflater.inflate(R.layout.item_exercise_local, parent, false);
        return new ExerciseViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull ExerciseViewHolder holder, int position) {
        if (exercises != null) {
            Solution current = exercises.get(position);
            // There are two trailing spaces because the last one is covered by the icon span,
            // which leaves one space between the name and the icon. For the name "Scale", the
            // label has length 7 and the span covers index 6 to 7.
            String exerciseLabel = current.name + "  ";
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_notebook_outline);
            SpannableString spannable = new SpannableString(exerciseLabel);
            spannable.setSpan(imageSpan, exerciseLabel.length() - 1, exerciseLabel.length(), 0);
            holder.name.setText(spannable);

            // Holders are recycled across positions, so new listeners bound to the current
            // exercise are attached on every bind.
            holder.uploadButton.setOnClickListener(new UploadProposalClickListener(this, current));
            holder.optionsButton.setOnClickListener(new LocalExerciseMenuListener(this, holder.optionsButton, current));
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

    public class ExerciseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final TextView name;
        public final Button optionsButton;
        public final ImageButton uploadButton;

        private ExerciseViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            uploadButton = itemView.findViewById(R.id.btn_upload);
            optionsButton = itemView.findViewById(R.id.btn_options);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The exercise is read at the holder's current adapter position when tapped, not at
            // the position it had when it was bound.
            Solution exercise = exercises.get(getAdapterPosition());
            LocalExercisesFragment fragment = (LocalExercisesFragment) listener;
            // Open the exercise in the editor
            Intent intent = new Intent(fragment.getActivity(), EditorActivity.class);
            // Extra keys are string resources, so EditorActivity has to read them with the same
            // resources. Both proposed flags are always true for a local row.
            intent.putExtra(fragment.getString(R.string.extra_exercise_isproposed), true);
            intent.putExtra(fragment.getString(R.string.extra_exercise_isproposed_draft), true);
            intent.putExtra(fragment.getString(R.string.extra_exercise_id), exercise.id);
            intent.putExtra(fragment.getString(R.string.extra_exercise_blocked_voice), exercise.blockedVoice);
            intent.putExtra(fragment.getString(R.string.extra_exercise_name), exercise.name);
            intent.putExtra(fragment.getString(R.string.extra_exercise_filename), exercise.fileName);
            intent.putExtra(fragment.getString(R.string.extra_exercise_statement), exercise.statement);
            fragment.startActivity(intent);
        }
    }

}
