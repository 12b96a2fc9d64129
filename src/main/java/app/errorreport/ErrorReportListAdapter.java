/*
 * Lists report summaries in a RecyclerView, one row each with the description and the formatted
 * creation date, and opens the detail screen when a row is tapped. The reports list is assigned
 * from outside, and notifyDataSetChanged is then needed; a null list yields no rows. Taps go
 * through the row holder, which navigates using the fragment passed in as the listener.
 */
package app.errorreport;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ExerciseSummary;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportListFragment;

import java.util.List;

public class ErrorReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Must be an ErrorReportListFragment, because the row click casts it to read the fragment's
     * navController.
     */
    public final ListItemListener listener;
    public List<ExerciseSummary> reports;

    public ErrorReportListAdapter(Context context, ListItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (reports != null) ? reports.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = inflater.inflate(R.layout.item_errorreport, parent, false);
        return new ErrorReportHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(reports != null) {
            ErrorReportHolder viewHolder = (ErrorReportHolder) holder;
            ExerciseSummary report = reports.get(position);
            viewHolder.description.setText(report.getDescription());
            viewHolder.date.setText(AppUtils.formatTimestamp(report.getCreatedAt()));
        }
    }

    /**
     * Registers itself as the click listener of its row view, so each tap resolves the row's
     * position at click time rather than at bind time.
     */
    public class ErrorReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final TextView description;
        public final TextView date;

        public ErrorReportHolder(@NonNull View itemView) {
            super(itemView);
            this.description = itemView.findViewById(R.id.tv_description);
            this.date = itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The summary is picked using getAdapterPosition() as the list index. Its id is put in the bundle under
            // the key "id".
            ExerciseSummary summary = reports.get(getAdapterPosition());
            ErrorReportListFragment fragment = (ErrorReportListFragment) listener;
            Bundle bundle = new Bundle();
            bundle.putInt("id", summary.getId());
            // Navigation happens only when getCurrentDestination() is non-null and its id equals R.id.nav_list.
            // Otherwise the click has no effect.
            if (fragment.navController.getCurrentDestination() != null
                    && fragment.navController.getCurrentDestination().getId() == R.id.nav_list) {
                // The bundle's id is carried to the report detail destination through the action
                // from the list.
                fragment.navController.navigate(R.id.action_list_to_report_fragment, bundle);
            }
        }
    }

    /**
     * Has no methods; it only types the object handed to the adapter, which the click code treats
     * as the list fragment.
     */
    public interface ListItemListener {
    }
}
