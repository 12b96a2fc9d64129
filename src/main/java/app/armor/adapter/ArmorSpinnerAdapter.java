package app.armor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorvera.sharpmony.R;

/**
 * Spinner adapter showing armor items with a label and an image
 */
public class ArmorSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Count comes from names, so details and images must have at least as many entries as names.
     */
    public LayoutInflater inflater;
    public String[] names;
    public String[] details;
    public int[] imageIds;
    public TypedArray images;

    public ArmorSpinnerAdapter(Context context, String[] names, String[] details, int[] imageIds, TypedArray images) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.details = details;
        this.imageIds = imageIds;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return imageIds[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if(convertView == null) {
            // The holder is created only with a new view; recycled views bring theirs back through
            // the tag set below.
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_spinner_armadura, viewGroup, false);

            holder.label = convertView.findViewById(R.id.tv_armadura);
            holder.image = convertView.findViewById(R.id.img_armadura);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Label joins name and detail, e.g. "Plate" and "Heavy" give "Plate | Heavy".
        String s = names[position] + " | " + details[position];

        holder.label.setText(s);
        holder.image.setImageDrawable(images.getDrawable(position));

        convertView.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
        public ImageView image;
    }
}
