/*
 * Gives a spinner one text row per PaletteFiguredBass, showing its inversion description. getCount
 * and getItem read the shared list directly, so a change to its size needs notifyDataSetChanged
 * before the spinner asks again. getView recycles rows through a ViewHolder kept in the row's tag,
 * and getItemId reports each entry's id.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorvera.sharpmony.R;

import app.model.PaletteFiguredBass;

import java.util.List;

/**
 * Spinner adapter over the given list of figured-bass entries; the list is kept by reference, not
 * copied, and each row shows the entry's inversion description.
 */
public class InversionSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    public List<PaletteFiguredBass> items;
    public LayoutInflater inflater;

    public InversionSpinnerAdapter(Context context, List<PaletteFiguredBass> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list throws NullPointerException here; an empty one shows no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id field, not its position.
        return items.get(position).id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the spinner adds the row to its parent itself.
            convertView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            holder.label = convertView.findViewById(R.id.text1);
        } else {
            // A recycled row already carries the holder stored at the end of an earlier call, so
            // no lookup is needed.
            holder = (ViewHolder) convertView.getTag();
        }

        // The label is set on every call, so a recycled row never keeps the previous entry's text.
        PaletteFiguredBass item = items.get(position);
        holder.label.setText(item.getInversionDescription());
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Per-row cache of the label found in simple_spinner_item by the id text1.
     */
    public static class ViewHolder {
        public TextView label;
    }
}
