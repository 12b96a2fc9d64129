/*
 * Spinner adapter that draws position i as the i-th drawable of a TypedArray while reporting the
 * i-th label string as its item. The user sees the icon, and getSelectedItem returns the label.
 * Views are recycled through a ViewHolder kept in the view's tag. labels and drawables must line
 * up in the same order.
 */
package app.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.lorvera.sharpmony.R;

public class ImageSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    public LayoutInflater inflater;
    public String[] labels;
    public TypedArray drawables;

    public ImageSpinnerAdapter(Context context,
                               String[] labels,
                               TypedArray drawables) {
        inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so drawables needs at least as many entries.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // We must create a View:
            convertView = inflater.inflate(R.layout.item_spinner_img, parent, false);
            holder = new ViewHolder();

            holder.icon = convertView.findViewById(R.id.img_view);

        } else {
            // We recycle a View:
            holder = (ViewHolder) convertView.getTag();
        }

        // getView also serves the dropdown rows, because BaseAdapter's getDropDownView falls back
        // to it.
        holder.icon.setImageDrawable(drawables.getDrawable(position));

        // Regardless how we got the View, we set the tag to make sure
        // the holder contains the correct references:
        convertView.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
    }
}
