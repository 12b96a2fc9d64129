/*
 * Binds remote exercise proposals to list rows and turns taps into fragment actions. Each bind
 * styles a row from its proposal: a notebook icon when it has a proposedId, bold text while its
 * review is unseen, dimmed colors when isSharpmonyEditor() is false, and a status icon chosen by
 * status code. Each bind also attaches fresh download, status and options listeners that carry the
 * adapter and the proposal. A tap on the row itself goes through the view holder, which casts
 * listener to ExercisesRemoteFragment and either shows a message or asks the user to confirm a
 * download. The exercises list is assigned from outside.
 */
package app.exercise.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ExerciseProposal;
import app.text.StringUtils;

import com.lorvera.sharpmony.R;

import java.util.List;

public class RemoteExerciseAdapter extends RecyclerView.Adapter {

    /**
     * Cached copy of exercises
     */
    public List<ExerciseProposal> exercises;

    public Context context;

    public final LayoutInflater inflater;

    /**
     * Must be an ExercisesRemoteFragment, because both the row click and DownloadClickListener
     * cast it to that type.
     */
    public final ExerciseActionListener listener;

    public RemoteExerciseAdapter(Context context, ExerciseActionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Holds one row's views and handles taps on the row as a whole. The buttons inside get their
     * own listeners in onBindViewHolder.
     */
    public class RemoteExerciseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final TextView nameView;

        public final ImageButton statusButton;

        public final ImageButton downloadButton;

        public final Button optionsButton;

        public RemoteExerciseViewHolder(View itemView, DownloadClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            statusButton = itemView.findViewById(R.id.btn_status);
            downloadButton = itemView.findViewById(R.id.btn_download);
            optionsButton = itemView.findViewById(R.id.btn_options);
            itemView.setOnClickListener(this);
        }

        /**
         * On click offer to download the exercise
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            ExerciseProposal exercise = exercises.get(position);
            ExercisesRemoteFragment fragment = (ExercisesRemoteFragment) listener;
            // Nothing happens once the fragment is detached.
            if (fragment.isAdded()) {
                String message;
                // The checks run in order. A proposal that fails isSharpmonyEditor gets the
                // not-compatible message whatever its status. Next, status 21 gets its own
                // message, and any status other than 1 opens the download confirmation. Status 1
                // gets the status error message. For example, status 10 or 0 opens the dialog.
                if (!exercise.isSharpmonyEditor()) {
                    message = fragment.context.getString(R.string.msg_exercise_download_notcompatible);
                } else if (exercise.getStatus() == 21) {
                    message = fragment.context.getString(R.string.msg_exercise_donwload_status_pending_image);
                } else if (exercise.getStatus() != 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(R.string.dialog_download_exercise_title);
                    builder.setMessage(fragment.getString(R.string.dialog_download_exercise));
                    // Confirming passes the fragment and the proposal to
                    // CloudDownloadClickListener. The return below skips showMessage, because the
                    // dialog is the only feedback.
                    builder.setPositiveButton(R.string.action_donwload, new CloudDownloadClickListener(fragment, exercise));
                    StringUtils.showWithNegativeButton(builder, R.string.action_cancel, null);
                    return;
                } else {
                    message = fragment.context.getString(R.string.msg_exercise_status_error_image);
                }
                fragment.showMessage(message);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_exercise_remote, parent, false);
        // Holders are created before any proposal is known. The download listener is attached per
        // row in onBindViewHolder.
        return new RemoteExerciseViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RemoteExerciseViewHolder viewHolder = (RemoteExerciseViewHolder) holder;
        if (exercises != null) {
            // Cached copy of exercises
            ExerciseProposal current = exercises.get(position);
            // For the name "Scale", the label is "Scale  " with 7 characters. The icon span covers
            // index 6, so one space still separates the text from the icon.
            if (current.getProposedId() != null) {
                String exerciseLabel = current.getName() + "  ";
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_notebook_outline);
                SpannableString spannable = new SpannableString(exerciseLabel);
                // last character is an empty char in order to show the icon after the text
                spannable.setSpan(imageSpan, exerciseLabel.length() - 1, exerciseLabel.length(), 0);
                viewHolder.nameView.setText(spannable);
            } else {
                viewHolder.nameView.setText(current.getName());
            }
            // Bold is set in both directions, because a recycled holder may still carry the
            // previous row's typeface.
            if (!current.isReviewViewed()) {
                viewHolder.nameView.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.nameView.setTypeface(null, Typeface.NORMAL);
            }
            // Click listeners
            viewHolder.downloadButton.setOnClickListener(new DownloadClickListener(this, current));
            viewHolder.statusButton.setOnClickListener(new StatusClickListener(this, current));
            // This runs before the status switch, so status 21 below can override the download
            // tint with the disabled color.
            if (current.isSharpmonyEditor()) {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.textColor));
                viewHolder.downloadButton.setColorFilter(ContextCompat.getColor(context, R.color.textColor), PorterDuff.Mode.SRC_IN);
            } else {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.disabled));
                viewHolder.downloadButton.setColorFilter(ContextCompat.getColor(context, R.color.disabled), PorterDuff.Mode.SRC_IN);
            }
            // -1, 0 and 1 share the error icon, while 21 and 10 each have their own. Every other
            // status gets the timer_sand icon tinted black.
            switch (current.getStatus()) {
                case -1:
                case 0:
                case 1:
                    viewHolder.statusButton.setImageResource(R.drawable.ic_alert_circle);
                    viewHolder.statusButton.setColorFilter(ContextCompat.getColor(context, R.color.status_error), PorterDuff.Mode.SRC_IN);
                    break;
                case 21:
                    viewHolder.statusButton.setImageResource(R.drawable.ic_image_move);
                    viewHolder.statusButton.setColorFilter(ContextCompat.getColor(context, R.color.status_pending_image), PorterDuff.Mode.SRC_IN);
                    viewHolder.downloadButton.setColorFilter(ContextCompat.getColor(context, R.color.disabled), PorterDuff.Mode.SRC_IN);
                    break;
                case 10:
                    viewHolder.statusButton.setImageResource(R.drawable.ic_check_bold);
                    viewHolder.statusButton.setColorFilter(ContextCompat.getColor(context, R.color.status_ok), PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    viewHolder.statusButton.setImageResource(R.drawable.ic_timer_sand);
                    viewHolder.statusButton.setColorFilter(ContextCompat.getColor(context, android.R.color.black), PorterDuff.Mode.SRC_IN);
                    break;
            }
            viewHolder.optionsButton.setOnClickListener(new RemoteExerciseOptionsClickListener(this, viewHolder.optionsButton, current));
        }
    }

    /**
     * getItemCount() is called many times, and when it is first called,
     * exercises has not been updated (means initially, it's null, and we can't return null).
     */
    @Override
    public int getItemCount() {
        if (exercises != null) {
            return exercises.size();
        } else {
            return 0;
        }
    }

    /**
     * Has no members, so it only types the listener field. Any behavior comes from the cast to
     * ExercisesRemoteFragment.
     */
    public interface ExerciseActionListener {

    }

}
