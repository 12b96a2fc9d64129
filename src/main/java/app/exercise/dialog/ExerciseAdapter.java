/*
 * Binds a list of local exercise drafts to RecyclerView rows. Each row shows the name, an upload
 * button and an options menu, and tapping the row opens the exercise in EditorActivity. The list
 * is a public field that may be null, which yields zero rows. The host must be an
 * ExercisesLocalFragment, because the row, upload and options listeners all cast it to that type
 * before use.
 */
package app.exercise.dialog;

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

import androidx.recyclerview.widget.RecyclerView;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;

import app.model.ExerciseDraft;

import java.util.List;

/**
 * To manage the filling of the recyclerview
 */
public class ExerciseAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    /**
     * This list is replaced from outside. A null list counts as empty in getItemCount, and
     * onBindViewHolder then leaves the row untouched.
     */
    public List<ExerciseDraft> exercises;
    public Context context;
    /**
     * When false, the upload button is hidden, and the setting applies to every row alike.
     */
    public boolean editable;
    public final ExerciseHost host;

    /**
     * Empty marker type, and callers cast instances of it back to ExercisesLocalFragment.
     */
    public interface ExerciseHost { }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameView;
        public final ImageButton uploadButton;
        public final Button optionsButton;

        /**
         * Only the whole row gets a click handler here. The upload and options buttons are wired
         * on each bind.
         */
        public ExerciseViewHolder(View itemView, ProposeExerciseClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            uploadButton = itemView.findViewById(R.id.btn_upload);
            optionsButton = itemView.findViewById(R.id.btn_options);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            ExerciseDraft exercise = exercises.get(position);
            ExercisesLocalFragment fragment = (ExercisesLocalFragment) host;

            // open the exercise in the editor
            Intent intent = new Intent(fragment.getActivity(), EditorActivity.class);
            intent.putExtra(fragment.getString(R.string.extra_exercise_name), exercise.name);
            intent.putExtra(fragment.getString(R.string.extra_exercise_filename), exercise.fileName);
            // Proposed-exercise extras are added only when both blockedVoice and statement are
            // set. Otherwise the editor receives just the name and file name.
            if (exercise.blockedVoice != null && exercise.statement != null) {
                intent.putExtra(fragment.getString(R.string.extra_exercise_isproposed), true);
                intent.putExtra(fragment.getString(R.string.extra_exercise_blocked_voice), exercise.blockedVoice);
                intent.putExtra(fragment.getString(R.string.extra_exercise_statement), exercise.statement);
                String key = fragment.getString(R.string.extra_exercise_fbeditable);
                Integer fbEditable = exercise.fbEditable;
                // The flag is true only when fbEditable is exactly 1. A null or any other value
                // sends false.
                intent.putExtra(key, fbEditable != null && fbEditable.intValue() == 1);
            }
            fragment.startActivity(intent);
        }
    }

    /**
     * editable is unboxed into the boolean field, so it must not be null.
     */
    public ExerciseAdapter(Context context, ExerciseHost host, Boolean editable) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.host = host;
        this.editable = editable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_exercise_local, parent, false);
        return new ExerciseViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExerciseViewHolder viewHolder = (ExerciseViewHolder)holder;
        if(exercises != null) {

            ExerciseDraft exercise = exercises.get(position);
            if (exercise.proposedId != null) {
                // Two trailing spaces are added, and the icon span covers only the last one, which
                // leaves a gap before the icon. For the name Bach the label has six characters,
                // and the span covers index 5 to 6.
                String exerciseLabel = exercise.name + "  ";
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_notebook_outline);
                SpannableString spannable = new SpannableString(exerciseLabel);
                spannable.setSpan(imageSpan, exerciseLabel.length()-1, exerciseLabel.length(),0 );
                viewHolder.nameView.setText(spannable);
            }
            else {
                viewHolder.nameView.setText(exercise.name);
            }

            if (editable) {
                // A new listener is made on each bind, so it holds the exercise at the current
                // position and not one from a recycled row.
                ProposeExerciseClickListener listener = new ProposeExerciseClickListener(this, exercise);
                viewHolder.uploadButton.setOnClickListener(listener);
            }
            else
                viewHolder.uploadButton.setVisibility(View.GONE);

            viewHolder.optionsButton.setOnClickListener(new ExerciseOptionsClickListener(this, viewHolder.optionsButton, exercise));
        }
    }

    @Override
    public int getItemCount() {
        return exercises != null ? exercises.size() : 0;
    }
}
