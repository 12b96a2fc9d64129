/*
 * Binds a teacher's proposed exercises to rows that show the name with a notebook icon and an
 * options button. Tapping a row fetches that exercise under a fresh unique file name behind a
 * blocking dialog, and OpenCachedExerciseCallback receives the manager's outcome. Tapping the
 * options button opens the popup from OptionsClickListener. Both paths cast listener to
 * TeacherExercisesFragment, so that fragment must be the listener.
 */
package app.exercise.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvera.sharpmony.R;

import java.util.List;

import app.exercise.ProposedExerciseExportCallback;
import app.exercise.ProposedExerciseManager;
import app.exercise.media.ExportFiles;
import app.model.ProposedExercise;
import app.util.AppUtils;

public class TeacherExerciseAdapter extends RecyclerView.Adapter {

    /**
     * Assigned directly by the fragment, which then calls notifyDataSetChanged; null yields zero
     * rows.
     */
    public List<ProposedExercise> exercises;
    public final ItemActionListener listener;
    /**
     * Public so OptionsClickListener can build its popup on it.
     */
    public Context context;
    private final LayoutInflater inflater;

    public TeacherExerciseAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (exercises != null) {
            return exercises.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_pexercise_remote_teacher, parent, false);
        return new ExerciseViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExerciseViewHolder viewHolder = (ExerciseViewHolder) holder;
        if (exercises != null) {
            ProposedExercise exercise = exercises.get(position);
            // Two spaces are appended and the icon span covers only the last one, leaving a single
            // space before the icon. For "Scales" the text is 8 characters long and the span runs
            // from 7 to 8.
            String name = exercise.getName() + "  ";
            ImageSpan exerciseIcon = new ImageSpan(context, R.drawable.ic_notebook_outline);
            SpannableString spannable = new SpannableString(name);
            spannable.setSpan(exerciseIcon, name.length() - 1, name.length(), 0);
            viewHolder.titleText.setText(spannable);
            // A new listener on each bind keeps a recycled row's button tied to the exercise now
            // shown in that row.
            viewHolder.optionsButton.setOnClickListener(new OptionsClickListener(
                    this, viewHolder.optionsButton, exercise));
        }
    }

    public interface ItemActionListener {
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        final TextView titleText;
        final Button optionsButton;

        ExerciseViewHolder(View view, OptionsClickListener listener) {
            super(view);
            titleText = view.findViewById(R.id.tv_name);
            optionsButton = view.findViewById(R.id.btn_options);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index into exercises at click time.
            ProposedExercise exercise = exercises.get(getAdapterPosition());
            TeacherExercisesFragment fragment = (TeacherExercisesFragment) listener;
            ProgressDialog dialog = new ProgressDialog(fragment.context);
            dialog.setIndeterminate(true);
            dialog.setMessage(fragment.getString(R.string.msg_loading));
            dialog.setCancelable(false);
            dialog.show();

            // The unique name is made before the request, so the export callback and
            // OpenCachedExerciseCallback receive the same name.
            String fileName = ExportFiles.buildUniqueName(exercise.getName(),
                    true, fragment.context);
            ProposedExerciseManager manager = new ProposedExerciseManager(fragment.context,
                    new OpenCachedExerciseCallback(fragment, dialog, exercise, fileName));

            String token = AppUtils.getAccessToken(fragment.context);
            // Nothing is requested when the manager rejects the token.
            if (manager.isReadyToSync(token)) {
                AppUtils.createApiService(null, manager.context)
                        .getProposedExercise(exercise.getId(), "Bearer " + token)
                        .enqueue(new ProposedExerciseExportCallback(manager, fileName));
            }
        }
    }
}
