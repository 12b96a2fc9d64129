/*
 * Feeds a Spinner with a leading "none" choice followed by one entry per exercise proposal. Names
 * and ids are kept in parallel arrays indexed by spinner position. getItem returns the id for a
 * position, while the displayed text comes from names; a null proposal list leaves only the "none"
 * entry.
 */
package app.errorreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.model.ExerciseProposal;

import com.lorvera.sharpmony.R;

import java.util.List;

public class ExerciseSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    public LayoutInflater inflater;
    public String[] names;
    public Integer[] ids;

    public ExerciseSpinnerAdapter(Context context, List<ExerciseProposal> proposals) {
        this.inflater = LayoutInflater.from(context);

        //crear vector de datos a mostrar en items
        if (proposals != null) {
            // The arrays are one longer than the list because slot 0 is reserved. For 2 proposals,
            // names and ids have length 3, with the proposals at indexes 1 and 2.
            names = new String[proposals.size() + 1];
            ids = new Integer[proposals.size() + 1];
            int i = 1;
            for (ExerciseProposal proposal : proposals) {
                names[i] = proposal.getName();
                ids[i] = proposal.getId();
                i++;
            }
        } else{
            names = new String[1];
            ids = new Integer[1];
        }

        //opción inicial de "Ninguno"
        names[0] = context.getString(R.string.errorreport_exercise_none);
        // -1 marks the "none" choice, so callers reading getItem can tell that no exercise was
        // picked.
        ids[0] = -1;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View holderView;
        SpinnerItemHolder holder;

        // A new row view gets a holder stored as its tag. A recycled view hands that tag back, so
        // findViewById runs only once per view.
        if (convertView == null) {
            holder = new SpinnerItemHolder();
            holderView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            holder.text = holderView.findViewById(android.R.id.text1);
        } else {
            //se reutiliza el holder guardado en el view reciclado
            holder = (SpinnerItemHolder) convertView.getTag();
            holderView = convertView;
        }

        holder.text.setText(names[position]);
        holderView.setTag(holder);

        return holderView;
    }

    public class SpinnerItemHolder {
        public TextView text;
    }
}
