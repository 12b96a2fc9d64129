/*
 * Lists ChoiceItems as checkbox rows whose look and behaviour depend on plan availability and on
 * the locked flag. Binding sets up the row from the item and then attaches a ControlCheckListener,
 * which writes user changes back to the item. Tapping the row itself shows a message explaining
 * why a choice cannot be changed. Both the row click and the check listener cast the callback
 * passed in to ErrcontrolsOptionsHolder.
 */
package app.velralia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.handlers.ErrcontrolsOptionsHolder;
import app.model.ChoiceItem;

import com.lorvera.sharpmony.R;

import java.util.ArrayList;

public class VelraliaAdapter extends RecyclerView.Adapter<VelraliaAdapter.ControlHolder> {

    public interface VelraliaCallback{

    }

    public final LayoutInflater inflater;
    public ArrayList<ChoiceItem> items;
    public final VelraliaCallback callback;
    public Context context;
    /**
     * Read at bind time to set clickability, and read again by ControlCheckListener whenever a
     * check changes.
     */
    public boolean locked;


    public VelraliaAdapter(Context context, VelraliaCallback callback, boolean locked) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.locked = locked;
    }

    @NonNull
    @Override
    public ControlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_velralia, parent, false);
        return new ControlHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ControlHolder holder, int position) {
        if (items != null) {
            ChoiceItem item = items.get(position);
            holder.description.setText(item.getDescription());
            // The old listener is removed before setChecked. Otherwise, setting the state of a
            // recycled row would fire a listener bound to another item and flag changes.
            holder.checkBox.setOnCheckedChangeListener(null);

            if (item.getAvailableByPlan()){
                holder.description.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                holder.checkBox.setClickable(!locked);
                holder.checkBox.setChecked(item.getChecked());
            } else {
                // Items not available by plan are greyed out, not clickable and shown unchecked,
                // whatever their stored checked value.
                holder.description.setTextColor(ContextCompat.getColor(context, R.color.disabled));
                holder.checkBox.setClickable(false);
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setOnCheckedChangeListener(new ControlCheckListener(VelraliaAdapter.this, item));
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }


    public class ControlHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final CheckBox checkBox;
        public final TextView description;

        public ControlHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chk_control);
            description = itemView.findViewById(R.id.tv_description);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row taps never change the item. An available item shows the student message only
            // when isStudent is set, and an unavailable one always shows the plan message.
            ChoiceItem item = items.get(getAdapterPosition());
            ErrcontrolsOptionsHolder options = (ErrcontrolsOptionsHolder) callback;
            if (item.getAvailableByPlan()) {
                if (options.isStudent) {
                    options.activity.showToast(options.activity.getString(R.string.msg_velralia_student));
                }
            } else {
                options.activity.showToast(options.activity.getString(R.string.msg_velralia_not_available_plan));
            }
        }
    }
}
