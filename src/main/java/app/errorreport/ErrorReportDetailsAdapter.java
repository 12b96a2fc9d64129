/*
 * Shows one report in a RecyclerView as a details row, then, when the report has annotations, a
 * title row and one row per annotation. The report field is set from outside and read by
 * getItemCount, getItemViewType and onBindViewHolder, so it must be assigned before
 * notifyDataSetChanged is called. Row positions are fixed: 0 is the details row, 1 is the title
 * and 2 and up are annotations. Both the view types and the holder casts in binding follow this
 * mapping.
 */
package app.errorreport;

import app.util.AppUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Author;
import app.model.ExerciseDetail;

import com.lorvera.sharpmony.R;

public class ErrorReportDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_DETAILS = 1;
    private static final int TYPE_LIST_TITLE = 2;
    private static final int TYPE_ANNOTATION = 3;

    public final LayoutInflater inflater;
    /**
     * Null until a report is assigned; while it is null the list has no rows.
     */
    public ExerciseDetail report;

    public ErrorReportDetailsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The row count is 0 with no report, and 1 (details only) when annotations are null or
        // empty. Otherwise it is the annotation count plus the details and title rows, so 3
        // annotations give 5 rows.
        if (report != null) {
            if (report.getAnnotations() != null) {
                if (report.getAnnotations().size() == 0) {
                    return 1;
                } else {
                    return report.getAnnotations().size() + 2;
                }
            } else {
                return 1;
            }
        } else{
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (report != null) {
            // Position 1 is the title only when annotations exist, because otherwise the count is
            // 1 and position 1 is never requested.
            if (position == 1) {
                return TYPE_LIST_TITLE;
            } else if (position >= 2) {
                return TYPE_ANNOTATION;
            } else{
                return TYPE_DETAILS;
            }
        } else {
            return TYPE_DETAILS;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DETAILS:
                View detailsView = inflater.inflate(R.layout.item_errorreport_details, parent, false);
                return new DetailsHolder(detailsView);
            case TYPE_LIST_TITLE:
                View titleView = inflater.inflate(R.layout.item_list_title, parent, false);
                return new TitleHolder(titleView);
            case TYPE_ANNOTATION:
                View annotationView = inflater.inflate(R.layout.item_annotation, parent, false);
                return new AnnotationHolder(annotationView);
            default:
                // Unknown view types fall back to the details layout.
                View fallbackView = inflater.inflate(R.layout.item_errorreport_details, parent, false);
                return new DetailsHolder(fallbackView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(report != null) {
            // Each cast below must match the holder that onCreateViewHolder made for the view type
            // of the same position.
            if (position == 1) {
                ((TitleHolder) holder).title.setText(R.string.errorreport_annotations);
            } else if (position >= 2) {
                AnnotationHolder viewHolder = (AnnotationHolder) holder;
                // Annotation rows start at position 2, so position 2 maps to annotation index 0.
                Author annotation = report.getAnnotations().get(position - 2);
                viewHolder.username.setText(annotation.getUsername());
                viewHolder.createdAt.setText(AppUtils.formatTimestamp(annotation.getCreatedAt()));
                viewHolder.annotation.setText(annotation.getAnnotation());
            } else {
                DetailsHolder viewHolder = (DetailsHolder) holder;
                if (report.getExerciseName() != null) {
                    viewHolder.exercise.setText(report.getExerciseName());
                } else {
                    // A missing exercise name shows the txt_no string instead of leaving the view
                    // empty.
                    viewHolder.exercise.setText(R.string.txt_no);
                }
                viewHolder.description.setText(report.getDescription());
                viewHolder.createdAt.setText(AppUtils.formatTimestamp(report.getCreatedAt()));
            }
        }
    }

    public class DetailsHolder extends RecyclerView.ViewHolder {

        public final TextView exercise;
        public final TextView description;
        public final TextView createdAt;

        public DetailsHolder(@NonNull View itemView) {
            super(itemView);
            this.exercise = itemView.findViewById(R.id.tv_exercise);
            this.description = itemView.findViewById(R.id.tv_description);
            this.createdAt = itemView.findViewById(R.id.tv_created_at);

            // Touches on the description's scroll view ask its ancestors not to intercept them, so
            // it can scroll inside the RecyclerView.
            ScrollView scrollView = itemView.findViewById(R.id.scroll_view);
            scrollView.setOnTouchListener(new ScrollTouchListener(this, ErrorReportDetailsAdapter.this));
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        public final TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds the three text views of one annotation row, which are found once when the row view is
     * created.
     */
    public class AnnotationHolder extends RecyclerView.ViewHolder {

        public final TextView username;
        public final TextView createdAt;
        public final TextView annotation;

        public AnnotationHolder(@NonNull View itemView) {
            super(itemView);
            this.username = itemView.findViewById(R.id.tv_username);
            this.createdAt = itemView.findViewById(R.id.tv_created_at);
            this.annotation = itemView.findViewById(R.id.tv_annotation);
        }
    }
}
